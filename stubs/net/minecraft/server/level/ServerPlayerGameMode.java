// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the game can't be had here): a player's block breaking, which the host never does.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerPlayerGameMode {
    /** Breaks the block as the player would; no block is broken here. */
    public boolean destroyBlock(BlockPos pos) {
        return false;
    }
}
