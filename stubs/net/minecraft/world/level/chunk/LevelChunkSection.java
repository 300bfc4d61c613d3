// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection (the game can't be had here): a 16-high slice of a chunk; keeps its biome cells.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import org.jspecify.annotations.Nullable;

public class LevelChunkSection {
    /**
     * Every cell starts null here, whereas in the game each cell of a section always holds a
     * biome.
     */
    private final PalettedContainer<@Nullable Holder<Biome>> biomes = new PalettedContainer<>(4, null);

    public PalettedContainer<@Nullable Holder<Biome>> getBiomes() { return biomes; }

    public @Nullable Holder<Biome> getNoiseBiome(int x, int y, int z) { return biomes.get(x, y, z); }
}
