// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap (the game can't be had here): only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Sends chunk data to clients (nothing to send here: no client connection). */
public class ChunkMap {
    /**
     * Does nothing, unlike the game, which sends the chunks' biomes to the players tracking them.
     */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) { }
}
