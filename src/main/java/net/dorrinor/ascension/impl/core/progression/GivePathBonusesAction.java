package net.dorrinor.ascension.impl.core.progression;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonus;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionDescription;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.datapack.progresison.ProgressActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.ascension.impl.datapack.progression.AscensionProgressActionTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

/**
 * Applies flat and multiplier path bonus modifiers.
 *
 * @param uuid unique identity of this action
 * @param bonuses modifiers organized by bonus category and path
 * @param conflictAction action taken when a modifier with the same identifier exists
 */
public record GivePathBonusesAction (UUID uuid, Map<PathBonus, ModifierHolder<Double>> bonuses,
        ModifierConflictAction conflictAction) implements ProgressAction {

    /**
     * Creates an instance with a random immutable id.
     *
     * @param bonuses modifiers organized by bonus category and path
     * @param conflictAction action used for modifier identifier conflicts
     * @return a newly-identified progression action
     */
    public static GivePathBonusesAction from (Map<PathBonus, ModifierHolder<Double>> bonuses,
            ModifierConflictAction conflictAction) {
        // Map.copyOf takes an unmodifiable snapshot, so later edits to the caller's map don't
        // reach this action. It throws on null keys or values. The random id makes each created
        // action distinct.
        return new GivePathBonusesAction(UUID.randomUUID(), Map.copyOf(bonuses), conflictAction);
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
        ProgressionModifiers.applyPathBonuses(originSource, bonuses, conflictAction, UnaryOperator.identity(),
                direction.value, persistenceDataName);
    }

    @Override
    public List<ProgressActionDescription> getDescriptions (RegistryAccess registryAccess) {
        return describe(bonuses, registryAccess);
    }

    static List<ProgressActionDescription> describe (Map<PathBonus, ModifierHolder<Double>> bonuses,
            RegistryAccess registryAccess) {
        // Only flat modifiers produce lines, one per modifier, and multiplier modifiers produce
        // none. Order across bonuses follows map iteration, which Map.copyOf leaves unspecified.
        return bonuses.entrySet().stream().map(entry -> entry.getValue().flat().stream().map(modifier ->
                ProgressActionDescription.numeric(ProgressionDescriptionUtil.pathBonusName(entry.getKey().category(),
                        entry.getKey().path(), registryAccess),
                Component.literal(ProgressionDescriptionUtil.signedNumber(modifier.value())), modifier.value()))
                .toList()).flatMap(List::stream).toList();
    }

    @Override
    public ProgressActionType getType () {
        return AscensionProgressActionTypes.GIVE_PATH_BONUSES_TYPE.get();
    }
}
