// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource (the game can't be had here): where a generator's biomes come from (none here).
package net.minecraft.world.level.biome;

public class BiomeSource {
}
