// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (the game can't be had here): a recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<I extends RecipeInput> {
    boolean matches(I input, Level level);

    /**
     * assemble takes no registry lookup here, unlike the game's Recipe.
     */
    ItemStack assemble(I input);

    RecipeType<? extends Recipe<I>> getType();
}
