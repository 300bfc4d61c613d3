// Stand-in for Minecraft's net.minecraft.world.item.crafting.AbstractCookingRecipe (the game can't be had here): one input cooked into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.function.Predicate;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    /**
     * The input is matched by a plain predicate, and no cooking time or experience is held, unlike
     * the game's cooking recipes.
     */
    private final Predicate<ItemStack> input;
    private final ItemStack result;

    protected AbstractCookingRecipe(Predicate<ItemStack> input, ItemStack result) { this.input = input; this.result = result; }

    @Override public boolean matches(SingleRecipeInput in, Level level) { return input.test(in.item()); }

    @Override public ItemStack assemble(SingleRecipeInput in) { return result.copy(); }
}
