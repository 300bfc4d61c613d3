package net.dorrinor.ascension.impl.core.innerworld;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/**
 * {@link FlatLevelSource} with one difference: where {@link InnerWorldStructures#surface}
 * reports a height, that height is used instead of the flat settings, both for
 * {@code getBaseHeight} and for the base column (stone below the surface, air above).
 *
 * <p>Columns without a reported surface fall back to the flat generator.
 */
public final class InnerWorldHeightGenerator extends FlatLevelSource {

    /**
     * Kept for the surface lookups, which take the server.
     */
    private final MinecraftServer server;

    public InnerWorldHeightGenerator(FlatLevelGeneratorSettings settings, MinecraftServer server) {
        super(settings);
        this.server = server;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Only WORLD_SURFACE and WORLD_SURFACE_WG pass true for water; every other heightmap type
        // passes false.
        boolean water = type == Heightmap.Types.WORLD_SURFACE_WG || type == Heightmap.Types.WORLD_SURFACE;
        Integer y = InnerWorldStructures.surface(server, x, z, water);
        return y != null ? y : super.getBaseHeight(x, z, type, heightAccessor, randomState);
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        // Always false here, as for the non-surface heightmap types.
        Integer y = InnerWorldStructures.surface(server, x, z, false);
        if (y == null) return super.getBaseColumn(x, z, heightAccessor, randomState);
        int min = heightAccessor.getMinY();
        BlockState[] states = new BlockState[heightAccessor.getHeight()];
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        // y is the first air block: with min -64 and y 70, indices 0 to 133 are stone and 134
        // onward air.
        for (int i = 0; i < states.length; i++) states[i] = (min + i) < y ? stone : air;
        return new NoiseColumn(min, states);
    }
}
