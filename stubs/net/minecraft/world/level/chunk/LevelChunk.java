// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the game can't be had here): a chunk of a level (the blocks themselves live in the level).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
