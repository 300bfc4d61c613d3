// Stand-in for Minecraft's net.minecraft.client.renderer.BiomeColors (the game can't be had here): one plains-green foliage colour everywhere.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class BiomeColors {
    public static final int DEFAULT_FOLIAGE = 0xFF48B518;

    private BiomeColors() {
    }

    public static int getAverageFoliageColor(Level level, BlockPos pos) {
        return DEFAULT_FOLIAGE;
    }
}
