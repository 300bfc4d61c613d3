// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver (the game can't be had here): puts a stack into a render state.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ItemModelResolver {
    public void updateForNonLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, @Nullable Entity entity) {
        // Keeps only a copy; Minecraft resolves the stack's model layers.
        state.clear();
        if (stack == null || stack.isEmpty()) return;
        state.stack = stack.copy();
        state.displayContext = context;
    }
}
