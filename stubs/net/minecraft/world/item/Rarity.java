// Stand-in for Minecraft's net.minecraft.world.item.Rarity (the game can't be had here): item rarities.
package net.minecraft.world.item;

/**
 * In this stub a rarity carries no text colour, unlike the game's Rarity.
 */
public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
