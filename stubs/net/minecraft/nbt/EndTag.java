// Stand-in for Minecraft's net.minecraft.nbt.EndTag (the game can't be had here): the empty value.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public Tag copy() { return this; }

    @Override public String toString() { return "END"; }
}
