// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory (the game can't be had here): only the members the mod calls.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
