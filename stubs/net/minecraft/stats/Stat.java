// Stand-in for Minecraft's net.minecraft.stats.Stat (the game can't be had here): a statistic of one value.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {}
