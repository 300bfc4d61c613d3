// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacementTypes (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() { };
    SpawnPlacementType IN_WATER = new SpawnPlacementType() { };
    SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType() { };
}
