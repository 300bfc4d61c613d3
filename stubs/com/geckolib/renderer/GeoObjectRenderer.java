// Stand-in for GeckoLib's com.geckolib.renderer.GeoObjectRenderer (the library can't be had here): runs the pose steps for a free object; draws nothing.
package com.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GeoObjectRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> implements GeoRenderer<T, O, R> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, O, R>> layers = new ArrayList<>();

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, O, R>> getRenderLayers() {
        return layers;
    }

    @SuppressWarnings("unchecked")
    public R createRenderState(T animatable, O relatedObject) {
        return (R) new GeoRenderState.Impl();
    }

    public void performRenderPass(T animatable, O relatedObject, PoseStack poseStack, SubmitNodeCollector collector,
                                  CameraRenderState cameraState, int packedLight, float partialTick) {
        // Ignores camera state and partial tick and passes a blank state; nothing is drawn,
        // whereas GeckoLib's renderer fills the state and submits the model.
        runRenderPass(new RenderPassInfo<>(createRenderState(animatable, relatedObject), poseStack, collector, packedLight));
    }
}
