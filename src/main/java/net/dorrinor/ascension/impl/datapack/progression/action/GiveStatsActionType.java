/*
 * Supplies the map codec for a progression action that grants stat modifiers. It decodes a
 * required stats map of double-valued containers and an optional conflict action, then builds the
 * action with GiveStatsAction.from.
 */
package net.dorrinor.ascension.impl.datapack.progression.action;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.impl.core.progression.GiveStatsAction;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

public class GiveStatsActionType extends ProgressActionType {

    @Override
    public MapCodec<? extends ProgressAction> codec() {
        // Unlike the physique codecs, stats here is required, so an entry without it fails to
        // decode. A missing conflict_action falls back to ModifierConflictAction.SALT.
        return RecordCodecBuilder.<GiveStatsAction>mapCodec(instance -> instance.group(
                ValueContainerCodecHelper.containersCodec(Codec.DOUBLE).fieldOf("stats").forGetter(GiveStatsAction::stats),
                ModifierConflictAction.CODEC.optionalFieldOf("conflict_action", ModifierConflictAction.SALT).forGetter(GiveStatsAction::conflictAction)
        ).apply(instance, GiveStatsAction::from));
    }
}
