/*
 * Supplies the map codec for the purity-based variant of the path bonus action. It reads a
 * required bonuses map and an optional conflict action, then passes both to
 * GivePathBonusesUsingPurityAction.from.
 */
package net.dorrinor.ascension.impl.datapack.progression.action;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.impl.core.progression.GivePathBonusesUsingPurityAction;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;

public class GivePathBonusesUsingPurityActionType extends ProgressActionType {

    @Override
    public MapCodec<? extends ProgressAction> codec() {
        // The bonuses field must be present or decoding fails. When conflict_action is left out,
        // it defaults to ModifierConflictAction.SALT, and that default is also omitted again when
        // the action is encoded.
        return RecordCodecBuilder.<GivePathBonusesUsingPurityAction>mapCodec(instance -> instance.group(
                PathBonusHolder.MODIFIER_CODEC.fieldOf("bonuses").forGetter(GivePathBonusesUsingPurityAction::bonuses),
                ModifierConflictAction.CODEC.optionalFieldOf("conflict_action", ModifierConflictAction.SALT).forGetter(GivePathBonusesUsingPurityAction::conflictAction)
        ).apply(instance, GivePathBonusesUsingPurityAction::from));
    }
}
