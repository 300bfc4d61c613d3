// Stand-in for GeckoLib's com.geckolib.renderer.base.RenderPassInfo (the library can't be had here): one render pass's state and pose.
package com.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack, SubmitNodeCollector collector, int packedLight) {
}
