// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder (the game can't be had here): a recipe with its id.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {}
