// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty (the game can't be had here): an enum-valued property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz, List<T> values) { super(name, clazz); this.values = List.copyOf(values); }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, values.length == 0 ? List.of(clazz.getEnumConstants()) : List.of(values));
    }

    @Override public List<T> getPossibleValues() { return values; }
    /**
     * The name here is the lowercased enum constant name, whereas the game uses the value's
     * serialized name.
     */
    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
