// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure (the game can't be had here): a structure entry; it finds no place to generate here.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import java.util.function.Predicate;

public class Structure {
    /** Jigsaw and template generation is game logic the host doesn't have: always an invalid start. */
    public StructureStart generate(Holder<Structure> self, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                                   ChunkGenerator generator, BiomeSource biomeSource, RandomState randomState,
                                   StructureTemplateManager templates, long seed, ChunkPos chunkPos, int references,
                                   LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        return StructureStart.INVALID_START;
    }
}
