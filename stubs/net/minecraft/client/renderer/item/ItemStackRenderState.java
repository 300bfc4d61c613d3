// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState (the game can't be had here): the item a renderer shows; submitting draws nothing.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void clear() {
        stack = ItemStack.EMPTY;
        displayContext = ItemDisplayContext.NONE;
    }

    public ItemStack stack() {
        return stack;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    /**
     * Draws nothing here; Minecraft submits each model layer to the collector.
     */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }

    public enum FoilType {
        NONE, STANDARD, SPECIAL
    }

    /** One layer of the item's model: its baked quads are handed to the collector. */
    public class LayerRenderState {
        /**
         * Draws nothing here, unlike Minecraft's layer submit.
         */
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        }
    }
}
