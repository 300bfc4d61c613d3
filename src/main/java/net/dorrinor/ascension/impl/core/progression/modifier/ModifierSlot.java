package net.dorrinor.ascension.impl.core.progression.modifier;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;

import org.jetbrains.annotations.Nullable;

/**
 * A view of modifiers of one numeric type that composition rules read and write.
 *
 * <p>{@link #zero()} is the type's additive identity, and {@link #combine(Number, Number, int)} folds a
 * signed directional delta into a value.</p>
 */
public interface ModifierSlot<T extends Number> {
    /**
     * MERGE relies on this returning null for an id whose modifier is of another type, while
     * hasAny still reports that id.
     */
    @Nullable Modifier<T> get(Identifier id);
    boolean hasAny(Identifier id);
    void add(Modifier<T> modifier);
    void remove(Identifier id);
    /** The additive identity of this slot's value type. */
    T zero();
    /** Fold a signed directional delta into a value: {@code anchor + dir * contribution}. */
    T combine(T anchor, T contribution, int dir);
    /** True iff {@code value} is the additive identity (within the type's tolerance), to skip emitting a no-op modifier. */
    boolean isZero(T value);

    /** Build a {@code Double} slot from the given accessors. */
    static ModifierSlot<Double> ofDoubles(Function<Identifier, Modifier<Double>> get, Predicate<Identifier> has,
                                         Consumer<Modifier<Double>> add, Consumer<Identifier> remove) {
        // The slot only forwards to the four accessors. Zero, combine and isZero are fixed double
        // arithmetic.
        return new ModifierSlot<>() {
            @Override public @Nullable Modifier<Double> get(Identifier id) { return get.apply(id); }
            @Override public boolean hasAny(Identifier id) { return has.test(id); }
            @Override public void add(Modifier<Double> m) { add.accept(m); }
            @Override public void remove(Identifier id) { remove.accept(id); }
            @Override public Double zero() { return 0D; }
            // Example: anchor 1.5, delta 0.5, dir -1 gives 1.0; dir +1 gives 2.0.
            @Override public Double combine(Double anchor, Double delta, int dir) { return anchor + (double) dir * delta; }
            // The 1e-9 tolerance lets floating residue count as zero, e.g. 0.1 + 0.2 - 0.3 ≈
            // 5.5e-17, so such a sum drops the modifier.
            @Override public boolean isZero(Double value) { return Math.abs(value) < 1e-9D; }
        };
    }
}
