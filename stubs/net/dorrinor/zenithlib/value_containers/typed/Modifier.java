// Stand-in for the maker's library net.dorrinor.zenithlib.value_containers.typed.Modifier (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.value_containers.typed;

import net.minecraft.resources.Identifier;

/**
 * One change to a value, kept under an id. {@code group} orders the stages a container goes through
 * (lowest first); multipliers sharing an {@code operationGroup} within a stage add up, separate
 * operation groups multiply.
 */
public record Modifier<T extends Number>(Type type, Identifier id, int group, int operationGroup, T value) {

    public enum Type {
        /** Added to the base value before any stage. */
        BASE,
        /** Added in its group's stage. */
        FLAT,
        /** Scales by {@code 1 + value} in its group's stage, after the stage's flat modifiers. */
        MULTIPLIER
    }

    public static <T extends Number> Modifier<T> base(Identifier id, T value) {
        return new Modifier<>(Type.BASE, id, 0, 0, value);
    }

    public static <T extends Number> Modifier<T> flat(Identifier id, int group, T value) {
        return new Modifier<>(Type.FLAT, id, group, 0, value);
    }

    public static Modifier<Double> multiplier(Identifier id, int group, double value) {
        return new Modifier<>(Type.MULTIPLIER, id, group, 0, value);
    }
}
