// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (the game can't be had here): holds the recipes added to it (the host loads none).
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public void add(RecipeHolder<?> recipe) { recipes.add(recipe); }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes)
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        return Optional.empty();
    }
}
