/*
 * Brackets every first-person renderItem call with SwordQiRenderer.begin and SwordQiRenderer.end,
 * the same pairing ItemInHandLayerMixin applies to third-person rendering. The item layers
 * submitted between the two calls see the armed state.
 */
package net.dorrinor.ascension.mixins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.client.renderer.SwordQiRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Arms the sword qi render around the item the local player holds (first person). */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    @Inject(method = "renderItem", at = @At("HEAD"))
    private void ascension$beginSwordQi(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
            SubmitNodeCollector collector, int lightCoords, CallbackInfo ci) {
        // Here the live entity is available, so its id comes from getId rather than from a render
        // state.
        SwordQiRenderer.begin(entity.getId(), stack);
    }

    /**
     * Runs at every return, closing what begin opened before the next item is rendered.
     */
    @Inject(method = "renderItem", at = @At("RETURN"))
    private void ascension$endSwordQi(CallbackInfo ci) {
        SwordQiRenderer.end();
    }
}
