package net.dorrinor.ascension.client.renderer.weapons;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.client.renderer.SwordQiRenderer;
import net.dorrinor.ascension.common.entities.weapons.ChakramEntity;

import org.joml.Matrix4f;

/**
 * Renders a thrown chakram: the held weapon itself, spinning on its edge as it flies.
 * Flying, it is stood up edge-on, tilts to its bearing, and spins about its axis.
 * Rendered as the base item, wrapped in the thrown Qi coating when it has one.
 */
public class ChakramRenderer extends EntityRenderer<ChakramEntity, ChakramRenderer.State> {
    /** Degrees the blade rotates about its axis, per tick. */
    private static final float SPIN_PER_TICK = 52.0f;
    /**
     * The scale is applied uniformly, after the rotations.
     */
    private static final float SCALE = 0.72f;
    /** Fixed bank angle of the blade, in degrees. */
    private static final float BANK = 18.0f;
    private final ItemModelResolver itemModelResolver;

    public ChakramRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemModelResolver = ctx.getItemModelResolver();
        this.shadowRadius = 0.15f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ChakramEntity chakram, State state, float partialTick) {
        super.extractRenderState(chakram, state, partialTick);
        // NONE is used as the display context, so the model is the stack's plain model with no
        // hand or ground transform.
        this.itemModelResolver.updateForNonLiving(state.item, chakram.getItem(), ItemDisplayContext.NONE, chakram);
        // Yaw uses rotLerp so it takes the short way across the 360° wrap. Pitch is a plain lerp.
        state.yaw = Mth.rotLerp(partialTick, chakram.yRotO, chakram.getYRot());
        state.pitch = Mth.lerp(partialTick, chakram.xRotO, chakram.getXRot());
        // At 52° per tick and 20 ticks a second, that is 1040° a second, about 2.9 turns.
        state.spin = (chakram.tickCount + partialTick) * SPIN_PER_TICK;
        // The entity id and stack are kept so the thrown coating can be set up at submit time.
        state.entityId = chakram.getId();
        state.stack = chakram.getItem();
        state.coating = chakram.thrownCoating();
        // Hide the local player's own chakram for its first two ticks after the throw.
        Minecraft mc = Minecraft.getInstance();
        // Only the local player's own chakram is hidden, and only while tickCount is 0 or 1.
        state.hidden = chakram.tickCount < 2 && mc.player != null && chakram.getOwner() == mc.player;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // An empty item state has nothing to draw, so the pose stack is left untouched.
        if (state.hidden || state.item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Face the blade along its yaw, bank it, stand it up with half the pitch
        // correction, then spin it about its axis.
        Matrix4f t = new Matrix4f()
                .translate(0.0f, 0.12f, 0.0f)
                .rotate(Axis.YP.rotationDegrees(state.yaw))
                .rotate(Axis.ZP.rotationDegrees(BANK))
                .rotate(Axis.XP.rotationDegrees(90.0f - state.pitch * 0.5f))
                .rotate(Axis.ZP.rotationDegrees(-state.spin))
                .scale(SCALE);
        // JOML rotate and scale post-multiply, so vertices are scaled, spun, stood up, banked,
        // turned to yaw and lifted, in that order. At pitch 40 the stand-up is 70°.
        poseStack.mulPose(t);
        if (state.coating != null) {
            // The coating is begun only when present, and end() is called under the same
            // condition.
            SwordQiRenderer.beginThrown(state.entityId, state.stack, state.coating);
        }
        // Using finally keeps every beginThrown paired with end() even if submitting the item
        // throws.
        try {
            state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        } finally {
            if (state.coating != null) {
                SwordQiRenderer.end();
            }
        }
        poseStack.popPose();
    }

    public static class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
        public float yaw;
        public float pitch;
        public float spin;
        public boolean hidden;
        public int entityId;
        public ItemStack stack = ItemStack.EMPTY;
        public QiCoating coating;
    }
}
