// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent (NeoForge can't be had here): the points of a level frame where mods draw.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final PoseStack poseStack;
    private final Matrix4f modelViewMatrix;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState, PoseStack poseStack, Matrix4fc modelViewMatrix) {
        this.levelRenderState = levelRenderState;
        this.poseStack = poseStack;
        this.modelViewMatrix = new Matrix4f(modelViewMatrix);
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public Matrix4fc getModelViewMatrix() {
        return modelViewMatrix;
    }

    /**
     * Only two stages exist in this stub, while NeoForge has a stage event class for many more
     * points in the frame.
     */
    public static class AfterTranslucentFeatures extends RenderLevelStageEvent {
        public AfterTranslucentFeatures(LevelRenderState levelRenderState, PoseStack poseStack, Matrix4fc modelViewMatrix) {
            super(levelRenderState, poseStack, modelViewMatrix);
        }
    }

    public static class AfterLevel extends RenderLevelStageEvent {
        public AfterLevel(LevelRenderState levelRenderState, PoseStack poseStack, Matrix4fc modelViewMatrix) {
            super(levelRenderState, poseStack, modelViewMatrix);
        }
    }
}
