// Stand-in for GeckoLib's GeoRenderer (the library can't be had here): a renderer with a model and layers.
package com.geckolib.renderer.base;

import java.util.List;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    GeoModel<T> getGeoModel();

    List<GeoRenderLayer<T, O, R>> getRenderLayers();

    /** Scales the pose for the pass; renderers may change the scale. */
    default void scaleModelForRender(RenderPassInfo<R> renderPassInfo, float widthScale, float heightScale) {
        if (widthScale != 1.0F || heightScale != 1.0F) renderPassInfo.poseStack().scale(widthScale, heightScale, widthScale);
    }

    /** Turns the pose for the pass; renderers may change it. */
    default void adjustRenderPose(RenderPassInfo<R> renderPassInfo) {
    }

    /** Runs a pass's pose steps; nothing is drawn in the stand-in. */
    default void runRenderPass(RenderPassInfo<R> renderPassInfo) {
        // Scale is always 1 and nothing is drawn; GeckoLib's pass also poses the bones and submits
        // the geometry.
        renderPassInfo.poseStack().pushPose();
        scaleModelForRender(renderPassInfo, 1.0F, 1.0F);
        adjustRenderPose(renderPassInfo);
        renderPassInfo.poseStack().popPose();
    }
}
