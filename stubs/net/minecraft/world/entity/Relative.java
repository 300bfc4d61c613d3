// Stand-in for Minecraft's net.minecraft.world.entity.Relative (the game can't be had here): only the type the mod names.
package net.minecraft.world.entity;

/** Which parts of a teleport are relative to where the entity is; the mod passes none. */
public enum Relative {
}
