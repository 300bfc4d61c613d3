// Stand-in for Minecraft's net.minecraft.world.item.crafting.SingleRecipeInput (the game can't be had here): one stack as recipe input.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
    /**
     * Any index other than 0 gives an empty stack here, where the game throws.
     */
    @Override public ItemStack getItem(int index) { return index == 0 ? item : ItemStack.EMPTY; }
    @Override public int size() { return 1; }
}
