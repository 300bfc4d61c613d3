package net.dorrinor.ascension.impl.core.progression;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionDescription;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.ascension.impl.datapack.progression.AscensionProgressActionTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

/**
 * Applies flat and multiplier stat modifiers.
 *
 * @param uuid unique identity of this action
 * @param stats identified-modifier holders keyed by external stat identifier
 * @param conflictAction action taken when a modifier with the same identifier exists
 */
public record GiveStatsAction (UUID uuid, Map<Identifier, ModifierHolder<Double>> stats,
        ModifierConflictAction conflictAction) implements ProgressAction {

    /**
     * Creates an instance with a random immutable id.
     *
     * @param stats identified-modifier holders keyed by external stat identifier
     * @param conflictAction action used for modifier identifier conflicts
     * @return a newly-identified progression action
     */
    public static GiveStatsAction from (Map<Identifier, ModifierHolder<Double>> stats,
            ModifierConflictAction conflictAction) {
        // This takes an unmodifiable snapshot, so caller edits don't leak in and null keys or
        // values throw. Each action gets a random id.
        return new GiveStatsAction(UUID.randomUUID(), Map.copyOf(stats), conflictAction);
    }

    @Override
    public UUID getUniqueId () {
        return uuid;
    }

    @Override
    public void run (UUID playerId, OriginSource originSource, Identifier sourceId, Object scope,
            ProgressDirection direction, String persistenceDataName) {
        // The identity transform applies values unscaled, and the direction's value selects
        // whether modifiers are applied or taken back.
        ProgressionModifiers.applyStats(originSource, stats, conflictAction, UnaryOperator.identity(),
                direction.value, persistenceDataName);
    }

    @Override
    public List<ProgressActionDescription> getDescriptions (RegistryAccess registryAccess) {
        return describe(stats);
    }

    static List<ProgressActionDescription> describe (Map<Identifier, ModifierHolder<Double>> stats) {
        // Each stat yields its flat lines first, shown as signed numbers, and then its multiplier
        // lines, shown as signed percents. Both carry the raw modifier value. Order across stats
        // follows map iteration, which Map.copyOf leaves unspecified.
        return stats.entrySet().stream().flatMap(entry -> Stream.concat(entry.getValue().flat().stream()
                .map(modifier -> ProgressActionDescription.numeric(ProgressionDescriptionUtil.statName(entry.getKey()),
                        Component.literal(ProgressionDescriptionUtil.signedNumber(modifier.value())), modifier.value())),
                entry.getValue().multiplier().stream().map(modifier -> ProgressActionDescription.numeric(
                        ProgressionDescriptionUtil.statName(entry.getKey()),
                        Component.literal(ProgressionDescriptionUtil.signedPercent(modifier.value())), modifier.value())))).toList();
    }

    @Override
    public ProgressActionType getType () {
        return AscensionProgressActionTypes.GIVE_STATS_ACTION.get();
    }
}
