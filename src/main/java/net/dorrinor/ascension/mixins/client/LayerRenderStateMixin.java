/*
 * Routes the submitItem call inside an item layer's submit through SwordQiRenderer.submit, which
 * receives the collector, the pose and the layer's quads. The usual item submission runs only when
 * that call returns true. This is where the begin/end brackets set by the in-hand mixins take
 * effect.
 */
package net.dorrinor.ascension.mixins.client;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import net.dorrinor.ascension.client.renderer.SwordQiRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** While the sword qi render is armed, it takes an item layer's quads as they are submitted. */
@Mixin(ItemStackRenderState.LayerRenderState.class)
public abstract class LayerRenderStateMixin {

    /**
     * A Redirect replaces the call entirely, so the original submitItem happens only if the
     * handler makes it itself.
     */
    @Redirect(method = "submit", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitItem("
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;III[ILjava/util/List;"
            + "Lnet/minecraft/client/renderer/rendertype/RenderType;"
            + "Lnet/minecraft/client/renderer/item/ItemStackRenderState$FoilType;)V"))
    private void ascension$submitSwordQi(SubmitNodeCollector collector, PoseStack poseStack, ItemDisplayContext displayContext,
            int lightCoords, int overlayCoords, int outlineColor, int[] tintLayers, List<BakedQuad> quads, RenderType renderType,
            ItemStackRenderState.FoilType foilType) {
        // A true result keeps the normal item draw after the sword qi render; a false result skips
        // it for this layer, leaving only what SwordQiRenderer submitted.
        if (SwordQiRenderer.submit(collector, poseStack, quads)) {
            collector.submitItem(poseStack, displayContext, lightCoords, overlayCoords, outlineColor, tintLayers, quads, renderType,
                    foilType);
        }
    }
}
