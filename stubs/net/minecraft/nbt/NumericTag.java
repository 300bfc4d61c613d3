// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (the game can't be had here): a saved number, keeping its Java type (byte, short, int, long, float, double).
package net.minecraft.nbt;

/**
 * One record for all number types; Minecraft has a tag class per type.
 */
public record NumericTag(Number value) implements Tag {
    @Override public Tag copy() { return this; }

    public int intValue() { return value.intValue(); }

    public long longValue() { return value.longValue(); }

    public double doubleValue() { return value.doubleValue(); }

    public float floatValue() { return value.floatValue(); }

    public byte byteValue() { return value.byteValue(); }

    @Override
    public String toString() {
        String suffix = value instanceof Byte ? "b" : value instanceof Short ? "s" : value instanceof Long ? "L"
                : value instanceof Float ? "f" : value instanceof Double ? "d" : "";
        return value + suffix;
    }
}
