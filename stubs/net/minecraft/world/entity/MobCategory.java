// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC }
