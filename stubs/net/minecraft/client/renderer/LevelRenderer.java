// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (the game can't be had here): light is full everywhere.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    /** Block light 15 and sky light 15, packed. */
    public static final int FULL_BRIGHT = 0xF000F0;

    private LevelRenderer() {
    }

    public static int getLightCoords(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}
