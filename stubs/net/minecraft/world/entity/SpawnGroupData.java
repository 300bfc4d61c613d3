// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
