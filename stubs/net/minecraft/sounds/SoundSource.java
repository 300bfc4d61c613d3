// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (the game can't be had here): sound categories.
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE }
