// Stand-in for NeoForge's net.neoforged.neoforge.event.level.ChunkEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Posted about one chunk; Load when a chunk is first made or loaded. */
public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, Level level) { super(level); this.chunk = chunk; }

    public ChunkAccess getChunk() { return chunk; }

    @Override public Level getLevel() { return (Level) super.getLevel(); }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(ChunkAccess chunk, Level level, boolean newChunk) { super(chunk, level); this.newChunk = newChunk; }

        public boolean isNewChunk() { return newChunk; }
    }

    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk, Level level) { super(chunk, level); }
    }
}
