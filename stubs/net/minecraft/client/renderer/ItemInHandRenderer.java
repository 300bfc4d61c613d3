// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer (the game can't be had here): submits the first-person hands and their items; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                           SubmitNodeCollector collector, int lightCoords) {
    }
}
