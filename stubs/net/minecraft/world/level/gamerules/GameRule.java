// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRule (the game can't be had here): a named rule with a default.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {}
