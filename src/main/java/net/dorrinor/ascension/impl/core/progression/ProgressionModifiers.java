/*
 * Applies maps of modifier holders to an origin source, either to its stats or to the bonus
 * containers of a path. For each entry it builds a flat slot and a multiplier slot, each from a
 * lazy container lookup plus add and remove callbacks. It passes both to
 * ModifierConflictAction.applyAll with one transform used for both kinds. applyWithPurity picks a
 * purity-based scaling transform and a direction, then hands them to a PurityApplication callback,
 * which the purity-aware actions bind to applyStats or applyPathBonuses.
 */
package net.dorrinor.ascension.impl.core.progression;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonus;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierSlot;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;

/**
 * Internal bridge between serializable progression payloads and typed modifier holders.
 */
public final class ProgressionModifiers {

    /**
     * Only static helpers, so the class cannot be instantiated.
     */
    private ProgressionModifiers () {
    }

    /**
     * Applies identifier-indexed stat modifiers.
     */
    public static void applyStats (OriginSource source, Map<Identifier, ModifierHolder<Double>> stats,
            ModifierConflictAction action, UnaryOperator<Modifier<Double>> transform,
            int activeDirection, String persistenceDataName) {
        // Each stat is handled on its own; an empty map still reaches the single refresh below.
        for (Map.Entry<Identifier, ModifierHolder<Double>> entry : stats.entrySet()) {
            var stat = ZenithStatHelper.stat(entry.getKey());
            // The stat instance is fetched again on every slot query, not captured once, so
            // lookups see changes made earlier in the same applyAll.
            Supplier<ValueContainer<Double>> container = () -> source.getStatInstance(stat);
            // Flat and multiplier modifiers share one remove path by id, and both receive the same
            // transform.
            action.applyAll(entry.getValue(),
                    flatSlot(container, modifier -> source.addFlatStatModifier(stat, modifier),
                            id -> source.removeStatModifier(stat, id)),
                    multiplierSlot(container, modifier -> source.addMultiplierStatModifier(stat, modifier),
                            id -> source.removeStatModifier(stat, id)),
                    transform, transform, activeDirection, persistenceDataName);
        }
        // The entity's stat holder is refreshed once after all entries, rather than once per stat.
        source.updateEntityStatHolder();
    }

    /**
     * Applies holder-indexed values to the bonus container owned by one path.
     */
    public static void applyPathBonuses (OriginSource source, Map<PathBonus, ModifierHolder<Double>> bonuses,
            ModifierConflictAction action, UnaryOperator<Modifier<Double>> transform,
            int activeDirection, String persistenceDataName) {
        for (Map.Entry<PathBonus, ModifierHolder<Double>> entry : bonuses.entrySet()) {
            var bonus = entry.getKey();
            // The container is resolved from the bonus's category and path on each query.
            Supplier<ValueContainer<Double>> container = () -> AscensionOriginSourceHelper
                    .getPathBonusContainer(source, bonus.category(), bonus.path());
            // One remove callback serves both slots, because removal is by id within that category
            // and path.
            Consumer<Identifier> remove = id -> AscensionOriginSourceHelper
                    .removeBonusModifier(source, bonus.category(), bonus.path(), id);
            action.applyAll(entry.getValue(),
                    flatSlot(container,
                            modifier -> AscensionOriginSourceHelper.addBonusFlatModifier(source, bonus.category(),
                                    bonus.path(), modifier), remove),
                    multiplierSlot(container,
                            modifier -> AscensionOriginSourceHelper.addBonusMultiplierModifier(source,
                                    bonus.category(), bonus.path(), modifier), remove),
                    transform, transform, activeDirection, persistenceDataName);
        }
    }

    /**
     * With {@link ModifierConflictAction#REPLACE}, applies upward scaled by the bloodline's current purity,
     * or downward when that purity is not positive; otherwise applies scaled by the given purity.
     */
    public static void applyWithPurity (ModifierConflictAction action, BloodlineData data, int previousPurity,
            ProgressDirection direction, PurityApplication application) {
        // REPLACE ignores previousPurity and the given direction and reads the bloodline's current
        // purity instead. For example, current 3 turns a value of 0.5 into 1.5, applied UP.
        // Current 0 or below applies the modifiers unscaled, DOWN. Other actions scale by
        // previousPurity in the given direction, so purity 2 turns 4 into 8.
        if (action == ModifierConflictAction.REPLACE) {
            int current = data.getPurity();
            if (current > 0) application.apply(scale(current), ProgressDirection.UP.value);
            else application.apply(UnaryOperator.identity(), ProgressDirection.DOWN.value);
        } else application.apply(scale(previousPurity), direction.value);
    }

    private static UnaryOperator<Modifier<Double>> scale (int purity) {
        // Multiplies the value by the integer purity, so purity 0 gives 0 and a negative purity
        // flips the sign.
        return modifier -> ModifierConflictAction.withValue(modifier,
                (modifier.value()) * purity);
    }

    private static ModifierSlot<Double> flatSlot (Supplier<ValueContainer<Double>> container,
            Consumer<Modifier<Double>> add, Consumer<Identifier> remove) {
        // When the container is absent, a lookup gives null and the presence check gives false
        // instead of failing.
        return ModifierSlot.ofDoubles(id -> container.get() == null ? null : container.get().getFlatModifier(id),
                id -> container.get() != null && container.get().hasModifier(id),
                add,
                remove);
    }

    private static ModifierSlot<Double> multiplierSlot (Supplier<ValueContainer<Double>> container,
            Consumer<Modifier<Double>> add, Consumer<Identifier> remove) {
        // Same as flatSlot, except lookups read the multiplier modifier by id.
        return ModifierSlot.ofDoubles(id -> container.get() == null ? null : container.get().getMultiplierModifier(id),
                id -> container.get() != null && container.get().hasModifier(id),
                add,
                remove);
    }

    /**
     * Receives the transform to apply to each modifier and the direction value to pass on to
     * applyAll.
     */
    @FunctionalInterface public interface PurityApplication {
        void apply (UnaryOperator<Modifier<Double>> transform, int direction);
    }
}
