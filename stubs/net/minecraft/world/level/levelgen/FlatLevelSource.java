// Stand-in for Minecraft's net.minecraft.world.level.levelgen.FlatLevelSource (the game can't be had here): a generator of flat layers.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

import java.util.List;

public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings) {
        super(new BiomeSource());
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings settings() { return settings; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        List<BlockState> layers = settings.getLayers();
        // The type is ignored: the top non-air layer counts, whereas the game counts only layers
        // that the type's predicate accepts; layers stone, dirt, air at min Y 0 give 2.
        for (int i = layers.size() - 1; i >= 0; i--) {
            BlockState state = layers.get(i);
            if (state != null && !state.isAir()) return heightAccessor.getMinY() + i + 1;
        }
        return heightAccessor.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        List<BlockState> layers = settings.getLayers();
        BlockState[] column = new BlockState[heightAccessor.getHeight()];
        for (int i = 0; i < column.length; i++) column[i] = i < layers.size() && layers.get(i) != null ? layers.get(i) : Blocks.AIR.defaultBlockState();
        return new NoiseColumn(heightAccessor.getMinY(), column);
    }
}
