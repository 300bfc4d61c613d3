package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;

/**
 * Holds the mod's custom geometry while an Iris shader pack is in use and
 * replays it after the level has rendered, instead of submitting it into the
 * pack's passes. Without a shader pack, geometry is submitted directly.
 *
 * <p>Draws made during the shadow pass are dropped. Draws made while a hand
 * pass is open are kept with that pass's model-view and projection and are
 * replayed by {@link #drawHand()}.
 *
 * @see IrisPipelineCompat
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class AfterShaderPackDraws {
    /**
     * Draws deferred until after the level. draw() empties this list once it has replayed it.
     */
    private static final List<Draw> LEVEL = new ArrayList<>();
    /**
     * One entry per beginHand() call, in the order the passes were opened. drawHand() replays them
     * and then empties the list.
     */
    private static final List<HandPass> HAND = new ArrayList<>();
    private static boolean inHand;

    private AfterShaderPackDraws() {
    }

    /**
     * Submits the geometry directly when no shader pack is in use; otherwise
     * defers it to the open hand pass or to the level list, skipping it during
     * the shadow pass.
     */
    public static void submitCustomGeometry(SubmitNodeCollector submitNodeCollector, PoseStack poseStack, RenderType pass, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        if (!IrisPipelineCompat.isShaderPackInUse()) {
            submitNodeCollector.submitCustomGeometry(poseStack, pass, renderer);
            return;
        }

        if (IrisPipelineCompat.isRenderingShadowPass()) return;

        // Draws go into a hand pass only while one is open. After endHand(), or if HAND is empty,
        // they go to the level list.
        List<Draw> into = inHand && !HAND.isEmpty() ? HAND.getLast().draws() : LEVEL;
        // The pose is copied because the caller keeps pushing and popping the stack after this
        // returns. The deferred draw must keep the transform it had when it was submitted.
        into.add(new Draw(poseStack.last().copy(), pass, renderer));
    }

    /**
     * Draws immediately into the main buffer source when no shader pack is in
     * use; otherwise defers the draw until after the level.
     */
    public static void drawOrDefer(PoseStack poseStack, RenderType pass, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        // Unlike submitCustomGeometry, this never checks for the shadow pass or an open hand pass.
        // With a shader pack in use, the draw always goes to the level list.
        if (IrisPipelineCompat.isShaderPackInUse()) {
            LEVEL.add(new Draw(poseStack.last().copy(), pass, renderer));
            return;
        }

        var renderBuffers = Minecraft.getInstance().renderBuffers();
        MultiBufferSource.BufferSource source = renderBuffers.bufferSource();

        renderer.render(poseStack.last(), source.getBuffer(pass));
        // Flushes the batch just written so the geometry is drawn now rather than with a later
        // batch.
        source.endLastBatch();
    }

    /**
     * Opens a hand pass, capturing the current model-view matrix, projection
     * buffer and projection type for replaying its draws later.
     */
    public static void beginHand() {
        // The model-view matrix is copied because RenderSystem keeps changing it. The projection
        // buffer and type are stored as returned.
        HAND.add(new HandPass(
            new Matrix4f(RenderSystem.getModelViewMatrix()),
            RenderSystem.getProjectionMatrixBuffer(),
            RenderSystem.getProjectionType(),
            new ArrayList<>()
        ));
        inHand = true;
    }

    public static void endHand() {
        // The pass stays in HAND so drawHand() can replay it. Only the routing of later draws
        // changes.
        inHand = false;
    }

    /**
     * Discards every deferred draw and closes any open hand pass.
     */
    public static void clear() {
        LEVEL.clear();
        HAND.clear();
        inHand = false;
    }

    @SubscribeEvent
    public static void onAfterLevel(RenderLevelStageEvent.AfterLevel event) {
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // Level draws are replayed with the event's model-view applied on top of the current
        // stack. The matching pop leaves the stack as it was found.
        modelView.pushMatrix().mul(event.getModelViewMatrix());
        draw(LEVEL);
        modelView.popMatrix();
    }

    /**
     * Replays every hand pass's deferred draws with the matrices captured in
     * {@link #beginHand()}, then forgets the passes.
     */
    public static void drawHand() {
        Matrix4fStack modelView = RenderSystem.getModelViewStack();

        for (HandPass pass : HAND) {
            // Passes with nothing to draw or no captured projection are skipped.
            if (pass.draws().isEmpty() || pass.projection() == null) continue;

            // Each pass swaps in its own projection. The backup and restore pair hands the
            // previous one back, even across several passes.
            RenderSystem.backupProjectionMatrix();
            RenderSystem.setProjectionMatrix(pass.projection(), pass.projectionType());
            // set, not mul: the captured hand model-view replaces the current one instead of being
            // combined with it.
            modelView.pushMatrix().set(pass.modelView());
            draw(pass.draws());
            modelView.popMatrix();
            RenderSystem.restoreProjectionMatrix();
        }

        // Skipped passes are dropped too. inHand is not reset, but with HAND empty, new draws go
        // to LEVEL.
        HAND.clear();
    }

    private static void draw(List<Draw> draws) {
        if (draws.isEmpty()) return;
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();

        for (Draw draw : draws) draw.renderer().render(draw.pose(), buffers.getBuffer(draw.renderType()));

        // One flush for all replayed draws. Clearing afterwards means each deferred draw is
        // replayed only once.
        buffers.endBatch();
        draws.clear();
    }

    private record Draw(PoseStack.Pose pose, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
    }

    private record HandPass(Matrix4fc modelView, GpuBufferSlice projection, ProjectionType projectionType, List<Draw> draws) {
    }
}
