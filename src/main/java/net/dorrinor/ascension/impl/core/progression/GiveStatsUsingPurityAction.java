package net.dorrinor.ascension.impl.core.progression;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;
import net.dorrinor.ascension.api.ascension.core.bloodline.purity.PurityChangeAction;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionDescription;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.ascension.impl.datapack.progression.AscensionProgressActionTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

/**
 * Applies stat modifiers according to blood purity; lower purity reduces gain.
 *
 * @param uuid unique identity of this action
 * @param stats identified-modifier holders keyed by external stat identifier
 * @param conflictAction action taken when a modifier with the same identifier exists
 */
public record GiveStatsUsingPurityAction (UUID uuid, Map<Identifier, ModifierHolder<Double>> stats,
        ModifierConflictAction conflictAction) implements PurityChangeAction {

    /**
     * Creates the action with a random immutable id.
     *
     * @param stats identified-modifier holders keyed by external stat identifier
     * @param conflictAction action used for modifier identifier conflicts
     * @return a newly-identified purity-aware action
     */
    public static GiveStatsUsingPurityAction from (Map<Identifier, ModifierHolder<Double>> stats,
            ModifierConflictAction conflictAction) {
        // This takes an unmodifiable snapshot, so caller edits don't leak in and null keys or
        // values throw. Each action gets a random id.
        return new GiveStatsUsingPurityAction(UUID.randomUUID(), Map.copyOf(stats), conflictAction);
    }

    @Override
    public UUID getUniqueId () {
        return uuid;
    }

    @Override
    public void run (UUID playerId, OriginSource originSource, Bloodline<?> changedBloodline,
            BloodlineData bloodlineData, int purity, ProgressDirection direction, String persistenceDataName) {
        // Purity scaling and the final direction come from applyWithPurity. The conflict action
        // also governs how identifier clashes are resolved inside applyStats.
        ProgressionModifiers.applyWithPurity(conflictAction, bloodlineData, purity, direction,
                (modifiers, stored) -> ProgressionModifiers.applyStats(originSource, stats, conflictAction,
                        modifiers, stored, persistenceDataName));
    }

    @Override
    public List<ProgressActionDescription> getDescriptions (RegistryAccess registryAccess) {
        // Descriptions show the raw values, not values scaled by purity.
        return GiveStatsAction.describe(stats);
    }

    @Override
    public ProgressActionType getType () {
        return AscensionProgressActionTypes.GIVE_STATS_USING_PURITY_TYPE.get();
    }
}
