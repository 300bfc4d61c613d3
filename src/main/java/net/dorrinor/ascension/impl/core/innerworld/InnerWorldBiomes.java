package net.dorrinor.ascension.impl.core.innerworld;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

/** Per-chunk biome writing. Vanilla colours grass, leaves and water from the biome data, so
    swapping the biome holder in the chunk's biome containers tints the terrain. */
final class InnerWorldBiomes {

    private InnerWorldBiomes() {}

    /**
     * Set each biome cell of the chunk to the biome its position resolves to in the seeded
     * world. Cells without a biome, or whose biome is not registered, are left untouched.
     */
    static void apply(ServerLevel level, SeededWorld world, int chunkX, int chunkZ, int centerX, int centerZ) {
        LevelChunk chunk = level.getChunk(chunkX, chunkZ);
        Registry<Biome> lookup = level.registryAccess().lookupOrThrow(Registries.BIOME);
        Map<Identifier, Holder<Biome>> cache = new HashMap<>();
        // getSections() is the backing array, not a copy: writing cells through it edits the chunk.
        LevelChunkSection[] sections = chunk.getSections();
        boolean changed = false;
        // Biomes are stored per 4-block cell, so a chunk is a 4 by 4 grid of cell columns; each
        // column gets one biome through every section.
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                // Samples the cell's middle relative to the plot centre: chunkX 2, qx 1, centerX 0
                // gives lx = 32 + 4 + 2 = 38.
                int lx = chunkX * 16 + qx * 4 + 2 - centerX;
                int lz = chunkZ * 16 + qz * 4 + 2 - centerZ;
                Optional<Identifier> id = world.biomeAt(lx, lz);
                if (id.isEmpty()) continue;
                Holder<Biome> holder = cache.get(id.get());
                if (holder == null) {
                    // Cached per call, so each id is looked up once per chunk. A missing id is not
                    // cached and is looked up again for each cell.
                    holder = lookup.get(ResourceKey.create(Registries.BIOME, id.get())).<Holder<Biome>>map(h -> h).orElse(null);
                    if (holder == null) continue; // biome not registered
                    cache.put(id.get(), holder);
                }
                for (LevelChunkSection section : sections) {
                    @SuppressWarnings("unchecked")
                    PalettedContainer<Holder<Biome>> container =
                            (PalettedContainer<Holder<Biome>>) (PalettedContainer<?>) section.getBiomes();
                    // Four vertical cells cover the section's full 16-block height.
                    for (int qy = 0; qy < 4; qy++) {
                        container.set(qx, qy, qz, holder);
                    }
                }
                changed = true;
            }
        }
        // No cell was written, so the chunk is neither marked for saving nor re-sent.
        if (!changed) return;
        chunk.markUnsaved();
        // Clients already have the chunk; re-send their biome data so tints follow the new biomes.
        level.getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
    }
}
