// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel (the game can't be had here): the level world generation writes into.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
