// Stand-in for Minecraft's net.minecraft.world.entity.MoverType (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
