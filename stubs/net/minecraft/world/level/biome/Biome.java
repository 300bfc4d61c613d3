// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (the game can't be had here): a biome entry of the biome registry (no climate here).
package net.minecraft.world.level.biome;

public class Biome {
}
