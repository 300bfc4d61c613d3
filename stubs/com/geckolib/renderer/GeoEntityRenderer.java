// Stand-in for GeckoLib's com.geckolib.renderer.GeoEntityRenderer (the library can't be had here): extracts state and runs the pose steps; draws nothing.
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
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> implements GeoRenderer<T, Void, R> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, Void, R>> layers = new ArrayList<>();

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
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

    public GeoEntityRenderer<T, R> withRenderLayer(Function<? super GeoRenderer<T, Void, R>, ? extends GeoRenderLayer<T, Void, R>> layer) {
        layers.add(layer.apply(this));
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R createRenderState() {
        return (R) new LivingEntityRenderState();
    }

    @Override
    public void extractRenderState(T entity, R state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        if (entity instanceof LivingEntity living && state instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = living.yBodyRot;
            livingState.isBaby = living.isBaby();
        }
        addRenderData(entity, null, state, partialTick);
    }

    /** Adds the renderer's own data to the state. */
    public void addRenderData(T animatable, Void relatedObject, R renderState, float partialTick) {
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Only pushes, turns and pops the pose; nothing reaches the collector and added layers
        // never run, whereas GeckoLib's renderer submits the model and its layers here.
        runRenderPass(new RenderPassInfo<>(state, poseStack, collector, state.lightCoords));
    }
}
