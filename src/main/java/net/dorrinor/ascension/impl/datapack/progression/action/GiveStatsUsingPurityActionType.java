/*
 * Supplies the map codec for the purity-based stat action. It reads a required stats map, whose
 * container values are decoded with Codec.DOUBLE, and an optional conflict action, then hands both
 * to GiveStatsUsingPurityAction.from.
 */
package net.dorrinor.ascension.impl.datapack.progression.action;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.impl.core.progression.GiveStatsUsingPurityAction;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

public class GiveStatsUsingPurityActionType extends ProgressActionType {

    @Override
    public MapCodec<? extends ProgressAction> codec() {
        // The group order of stats then conflict_action must match the parameter order of the from
        // factory. If conflict_action is absent, it decodes as ModifierConflictAction.SALT, and an
        // action holding SALT is encoded without that field.
        return RecordCodecBuilder.<GiveStatsUsingPurityAction>mapCodec(instance -> instance.group(
                ValueContainerCodecHelper.containersCodec(Codec.DOUBLE).fieldOf("stats").forGetter(GiveStatsUsingPurityAction::stats),
                ModifierConflictAction.CODEC.optionalFieldOf("conflict_action", ModifierConflictAction.SALT).forGetter(GiveStatsUsingPurityAction::conflictAction)
        ).apply(instance, GiveStatsUsingPurityAction::from));
    }
}
