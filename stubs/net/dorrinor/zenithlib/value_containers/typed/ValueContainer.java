// Stand-in for the maker's library net.dorrinor.zenithlib.value_containers.typed.ValueContainer (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.value_containers.typed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.DoubleFunction;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/**
 * A base value with flat and multiplier modifiers kept by id. The value is the base plus BASE
 * modifiers, then for each group (lowest first) plus its flat modifiers, then times
 * {@code 1 + sum} of its multipliers per operation group. With every modifier in group 0 that is
 * {@code (base + flats) * (1 + multipliers)}.
 */
public class ValueContainer<T extends Number> {
    private final DoubleFunction<T> fromDouble;
    private T baseValue;
    private final Map<Identifier, Modifier<T>> flat = new LinkedHashMap<>();
    private final Map<Identifier, Modifier<Double>> multiplier = new LinkedHashMap<>();

    public ValueContainer(T baseValue, DoubleFunction<T> fromDouble) {
        this.baseValue = baseValue;
        this.fromDouble = fromDouble;
    }

    public static ValueContainer<Double> ofDouble(double baseValue) {
        return new ValueContainer<>(baseValue, d -> d);
    }

    public static ValueContainer<Long> ofLong(long baseValue) {
        return new ValueContainer<>(baseValue, Math::round);
    }

    public T getBaseValue() { return baseValue; }

    public void setBaseValue(T baseValue) { this.baseValue = baseValue; }

    /** Adds a flat (or base) modifier, replacing the flat one of the same id. */
    public void addFlatModifier(Modifier<T> modifier) { flat.put(modifier.id(), modifier); }

    /** Adds a multiplier, replacing the multiplier of the same id. */
    public void addMultiplierModifier(Modifier<Double> modifier) { multiplier.put(modifier.id(), modifier); }

    public @Nullable Modifier<T> getFlatModifier(Identifier id) { return flat.get(id); }

    public @Nullable Modifier<Double> getMultiplierModifier(Identifier id) { return multiplier.get(id); }

    /** Whether a flat or a multiplier modifier has this id. */
    public boolean hasModifier(Identifier id) { return flat.containsKey(id) || multiplier.containsKey(id); }

    /** Removes the flat and the multiplier modifier of this id; true when one was there. */
    public boolean removeModifier(Identifier id) {
        boolean removed = flat.remove(id) != null;
        return multiplier.remove(id) != null || removed;
    }

    public void clearModifiers() {
        flat.clear();
        multiplier.clear();
    }

    public Collection<Modifier<T>> getFlatModifiers() { return Collections.unmodifiableCollection(flat.values()); }

    public Collection<Modifier<Double>> getMultiplierModifiers() { return Collections.unmodifiableCollection(multiplier.values()); }

    public double getDoubleValue() {
        double value = baseValue.doubleValue();
        TreeMap<Integer, List<Modifier<?>>> stages = new TreeMap<>();
        for (Modifier<T> m : flat.values()) {
            if (m.type() == Modifier.Type.BASE) value += m.value().doubleValue();
            else stages.computeIfAbsent(m.group(), g -> new ArrayList<>()).add(m);
        }
        for (Modifier<Double> m : multiplier.values()) stages.computeIfAbsent(m.group(), g -> new ArrayList<>()).add(m);
        for (List<Modifier<?>> stage : stages.values()) {
            TreeMap<Integer, Double> factors = new TreeMap<>();
            for (Modifier<?> m : stage) {
                if (m.type() == Modifier.Type.MULTIPLIER) factors.merge(m.operationGroup(), m.value().doubleValue(), Double::sum);
                else value += m.value().doubleValue();
            }
            for (double sum : factors.values()) value *= 1 + sum;
        }
        return value;
    }

    public T getValue() { return fromDouble.apply(getDoubleValue()); }
}
