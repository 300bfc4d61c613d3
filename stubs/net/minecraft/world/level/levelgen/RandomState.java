// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState (the game can't be had here): world-generation noise state (none here).
package net.minecraft.world.level.levelgen;

public final class RandomState {
    public static final RandomState EMPTY = new RandomState();
}
