// Stand-in for Minecraft's net.minecraft.nbt.StringTag (the game can't be had here): a saved string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public Tag copy() { return this; }

    @Override public String getAsString() { return value; }

    @Override
    public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
