package net.dorrinor.ascension.impl.core.progression;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;
import net.dorrinor.ascension.api.ascension.core.bloodline.purity.PurityChangeAction;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonus;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionDescription;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.ascension.impl.datapack.progression.AscensionProgressActionTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

/**
 * Applies path bonuses according to blood purity; lower purity reduces the bonus.
 *
 * @param uuid unique identity of this action
 * @param bonuses modifiers organized by bonus category and path
 * @param conflictAction action taken when a modifier with the same identifier exists
 */
public record GivePathBonusesUsingPurityAction (UUID uuid,
        Map<PathBonus, ModifierHolder<Double>> bonuses,
        ModifierConflictAction conflictAction) implements PurityChangeAction {

    /**
     * Creates the action with a random immutable id.
     *
     * @param bonuses modifiers organized by bonus category and path
     * @param conflictAction action used for modifier identifier conflicts
     * @return a newly-identified purity-aware action
     */
    public static GivePathBonusesUsingPurityAction from (Map<PathBonus, ModifierHolder<Double>> bonuses,
            ModifierConflictAction conflictAction) {
        // This takes an unmodifiable snapshot, so caller edits don't leak in and null keys or
        // values throw. Each action gets a random id.
        return new GivePathBonusesUsingPurityAction(UUID.randomUUID(), Map.copyOf(bonuses), conflictAction);
    }

    @Override
    public UUID getUniqueId () {
        return uuid;
    }

    @Override
    public void run (UUID playerId, OriginSource originSource, Bloodline<?> changedBloodline,
            BloodlineData bloodlineData, int purity, ProgressDirection direction, String persistenceDataName) {
        // The conflict action is passed twice: applyWithPurity uses it to choose the purity and
        // direction, and applyPathBonuses uses it to resolve identifier clashes. The direction
        // actually applied is the one applyWithPurity hands to the lambda, not this method's
        // argument.
        ProgressionModifiers.applyWithPurity(conflictAction, bloodlineData, purity, direction,
                (modifiers, stored) -> ProgressionModifiers.applyPathBonuses(originSource, bonuses,
                        conflictAction, modifiers, stored, persistenceDataName));
    }

    @Override
    public List<ProgressActionDescription> getDescriptions (RegistryAccess registryAccess) {
        // Descriptions show the raw, unscaled flat values, and purity doesn't change them.
        return GivePathBonusesAction.describe(bonuses, registryAccess);
    }

    @Override
    public ProgressActionType getType () {
        return AscensionProgressActionTypes.GIVE_PATH_BONUSES_USING_PURITY_TYPE.get();
    }
}
