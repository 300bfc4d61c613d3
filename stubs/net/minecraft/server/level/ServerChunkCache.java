// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the game can't be had here): only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks of a server level (every chunk is there: they are made when first asked for). */
public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap = new ChunkMap();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public boolean hasChunk(int chunkX, int chunkZ) { return level.hasChunk(chunkX, chunkZ); }

    public LevelChunk getChunk(int chunkX, int chunkZ) { return level.getChunk(chunkX, chunkZ); }

    public ServerLevel getLevel() { return level; }

    @org.jetbrains.annotations.Nullable public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.getChunkIfExists(chunkX, chunkZ); }

    /** The level's generator, as the host set it (null when none). */
    @org.jetbrains.annotations.Nullable public net.minecraft.world.level.chunk.ChunkGenerator generator;

    public net.minecraft.world.level.chunk.ChunkGenerator getGenerator() { return generator; }

    /**
     * A fixed empty state, unlike the game, where it is the state the level's chunks are generated
     * with.
     */
    public net.minecraft.world.level.levelgen.RandomState randomState() { return net.minecraft.world.level.levelgen.RandomState.EMPTY; }
}
