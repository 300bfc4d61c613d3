// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantable (the game can't be had here): an item's enchantability.
package net.minecraft.world.item.enchantment;

public record Enchantable(int value) {}
