// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (the game can't be had here): a kind of recipe.
package net.minecraft.world.item.crafting;

public record RecipeType<T extends Recipe<?>>(String name) {
    public static final RecipeType<SmeltingRecipe> SMELTING = new RecipeType<>("smelting");
}
