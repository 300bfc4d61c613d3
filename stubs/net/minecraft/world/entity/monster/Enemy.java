// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
