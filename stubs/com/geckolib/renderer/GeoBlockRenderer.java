// Stand-in for GeckoLib's com.geckolib.renderer.GeoBlockRenderer (the library can't be had here): runs the pose steps; draws nothing.
package com.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable, R extends BlockEntityRenderState & GeoRenderState>
        implements BlockEntityRenderer<T, R>, GeoRenderer<T, Void, R> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, Void, R>> layers = new ArrayList<>();

    public GeoBlockRenderer(BlockEntityRendererProvider.Context context, GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, Void, R>> getRenderLayers() {
        return layers;
    }

    public GeoBlockRenderer<T, R> withRenderLayer(Function<? super GeoRenderer<T, Void, R>, ? extends GeoRenderLayer<T, Void, R>> layer) {
        layers.add(layer.apply(this));
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R createRenderState() {
        return (R) new BlockEntityRenderState();
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Only pushes, turns and pops the pose and submits nothing to the collector, whereas
        // GeckoLib's renderer submits the model here; layers added with withRenderLayer are kept
        // but never run.
        runRenderPass(new RenderPassInfo<>(state, poseStack, collector, state.lightCoords));
    }
}
