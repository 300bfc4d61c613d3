/*
 * Brackets every third-person submitArmWithItem call with SwordQiRenderer.begin and
 * SwordQiRenderer.end. Layers submitted in between, where LayerRenderStateMixin redirects item
 * quads, are then drawn while the renderer knows which entity and stack they belong to.
 */
package net.dorrinor.ascension.mixins.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.client.renderer.SwordQiRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Arms the sword qi render around the item an entity holds in each hand (third person). */
@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {

    /**
     * HEAD makes begin run before any of the held item's layers are submitted.
     */
    @Inject(method = "submitArmWithItem", at = @At("HEAD"))
    private void ascension$beginSwordQi(ArmedEntityRenderState state, ItemStackRenderState item, ItemStack stack, HumanoidArm arm,
            PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CallbackInfo ci) {
        // The entity is known here only through its render state, so its id is taken from the
        // state.
        SwordQiRenderer.begin(state.id, stack);
    }

    /**
     * A RETURN injection runs at every return of the method, so each begin is paired with an end
     * unless the method throws.
     */
    @Inject(method = "submitArmWithItem", at = @At("RETURN"))
    private void ascension$endSwordQi(CallbackInfo ci) {
        SwordQiRenderer.end();
    }
}
