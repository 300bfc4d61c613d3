/*
 * Supplies the map codec for a progression action that grants path bonuses. It decodes a required
 * bonuses map and an optional conflict action, then builds the action through
 * GivePathBonusesAction.from.
 */
package net.dorrinor.ascension.impl.datapack.progression.action;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.impl.core.progression.GivePathBonusesAction;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;

public class GivePathBonusesActionType extends ProgressActionType {

    @Override
    public MapCodec<? extends ProgressAction> codec() {
        // An entry that gives only bonuses decodes with conflict_action set to
        // ModifierConflictAction.SALT. On encoding, an action whose conflict action equals SALT is
        // written without that field, because it matches the default.
        return RecordCodecBuilder.<GivePathBonusesAction>mapCodec(instance -> instance.group(
                PathBonusHolder.MODIFIER_CODEC.fieldOf("bonuses").forGetter(GivePathBonusesAction::bonuses),
                ModifierConflictAction.CODEC.optionalFieldOf("conflict_action", ModifierConflictAction.SALT).forGetter(GivePathBonusesAction::conflictAction)
        ).apply(instance, GivePathBonusesAction::from));
    }
}
