// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmeltingRecipe (the game can't be had here): a furnace recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.function.Predicate;

public class SmeltingRecipe extends AbstractCookingRecipe {
    public SmeltingRecipe(Predicate<ItemStack> input, ItemStack result) { super(input, result); }

    @Override public RecipeType<SmeltingRecipe> getType() { return RecipeType.SMELTING; }
}
