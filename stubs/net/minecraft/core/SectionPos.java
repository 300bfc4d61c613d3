// Stand-in for Minecraft's net.minecraft.core.SectionPos (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    /** The 16-block section (chunk) coordinate of a block coordinate. */
    public static int blockToSectionCoord(int blockCoord) { return blockCoord >> 4; }

    public static int blockToSectionCoord(double blockCoord) { return (int) Math.floor(blockCoord) >> 4; }

    public static int sectionToBlockCoord(int sectionCoord) { return sectionCoord << 4; }
}
