/*
 * Renders a controlled sword entity as its item stack. extractRenderState resolves the item model,
 * asks the entity for a visual pose from the interpolated position and angles, and stores that
 * pose's position and angles plus a hover clock in State. submit then bobs, rotates and scales the
 * item from those stored values.
 */
package net.dorrinor.ascension.client.renderer.weapons;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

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
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.common.entities.weapons.ControlledSwordEntity;

/** Draws a controlled sword as its item, gently bobbing and oriented along its visual pose. */
public final class ControlledSwordRenderer extends EntityRenderer<ControlledSwordEntity, ControlledSwordRenderer.State> {
    private final ItemModelResolver models;

    public ControlledSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.models = context.getItemModelResolver();
        this.shadowRadius = 0.1f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ControlledSwordEntity sword, State state, float partialTick) {
        super.extractRenderState(sword, state, partialTick);
        // The item is resolved with the GROUND display context, so it uses the item's dropped-item
        // transforms.
        models.updateForNonLiving(state.item, sword.sword(), ItemDisplayContext.GROUND, sword);
        // The interpolated yaw and pitch, together with the position the base class extracted, are
        // handed to the entity, which returns the pose actually drawn.
        ControlledSwordEntity.VisualPose pose = sword.visualPose(
                new Vec3(state.x, state.y, state.z),
                Mth.rotLerp(partialTick, sword.yRotO, sword.getYRot()),
                Mth.lerp(partialTick, sword.xRotO, sword.getXRot()));
        // The base state's position is overwritten, so the sword is placed at the pose position
        // and not the raw interpolated one.
        state.x = pose.position().x; state.y = pose.position().y; state.z = pose.position().z;
        state.yaw = pose.yaw(); state.pitch = pose.pitch();
        // The clock is measured in ticks plus the partial tick, which keeps the bob smooth between
        // ticks.
        state.hover = sword.tickCount + partialTick;
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // An empty item state means there is nothing to draw, so the pose stack is left untouched.
        if (state.item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // Bobs 0.025 around a 0.07 lift. With hover * 0.11 the cycle lasts about 2π / 0.11,
        // roughly 57 ticks.
        poseStack.translate(0.0, 0.07 + Math.sin(state.hover * 0.11) * 0.025, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch));
        // Applied after yaw and pitch, this fixed quarter turn lays the ground-context item along
        // the sword's facing.
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
        poseStack.scale(1.6f, 1.6f, 1.6f);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * Holds only the values that submit reads, filled by extractRenderState each frame.
     */
    public static final class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
        public float yaw;
        public float pitch;
        public float hover;
    }
}
