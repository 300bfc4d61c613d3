// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ConfiguredFeature (the game can't be had here): a feature entry; it places nothing here.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record ConfiguredFeature<FC, F>(F feature, FC config) {
    /** Feature placement (trees, ores) is game logic the host doesn't have: nothing is placed. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) { return false; }
}
