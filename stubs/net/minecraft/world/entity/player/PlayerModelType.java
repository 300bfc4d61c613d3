// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerModelType (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.player;

public enum PlayerModelType { SLIM, WIDE }
