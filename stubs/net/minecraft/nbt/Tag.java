// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game can't be had here): the kinds of saved values.
package net.minecraft.nbt;

/** A saved value: compound, list, string, number or end (nothing). */
public interface Tag {
    Tag copy();

    default String getAsString() { return toString(); }
}
