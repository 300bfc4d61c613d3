/*
 * Render layer added to every player renderer when layers are registered, drawing the appearances
 * listed in a player's PLAYER_APPEARANCES attachment. Each id is resolved through
 * PlayerAppearanceModels; plain model-part attachments are drawn first, then GeckoLib parts are
 * passed to PlayerAppearanceGeoRenderer. Every attachment is placed by entering the model root's
 * then the anchor part's space, applying its offset in pixels and its X, Y and Z rotations, and is
 * skipped when its anchor is unknown or hidden. Each attachment is wrapped in its own push and pop
 * so its transforms never leak into the next one.
 */
package net.dorrinor.ascension.client.appearance;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;

import org.jspecify.annotations.NonNull;

/// Renders each equipped appearance's attachments onto the parts of the player's model.
@EventBusSubscriber(value = Dist.CLIENT, modid = "ascension")
public final class PlayerAppearanceLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * Only built from onAddLayers, one instance per player renderer.
     */
    private PlayerAppearanceLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // One renderer per player skin type; a type without a renderer is skipped.
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            if (renderer == null) continue;
            renderer.addLayer(new PlayerAppearanceLayer(renderer));
        }
    }

    @Override
    public void submit(
            @NonNull PoseStack poseStack,
            @NonNull SubmitNodeCollector collector,
            int lightCoords,
            AvatarRenderState state,
            float yRot,
            float xRot) {
        // Invisible players and spectators get no attachments.
        if (state.isInvisible || state.isSpectator) return;
        if (Minecraft.getInstance().level == null) return;
        // The render state carries only the entity id, so the player is looked up in the client
        // level to read its attachment data.
        var entity = Minecraft.getInstance().level.getEntity(state.id);
        if (!(entity instanceof AbstractClientPlayer player)
                || !player.hasData(AscensionAttachments.PLAYER_APPEARANCES)) return;

        PlayerModel model = this.getParentModel();
        for (Identifier id : player.getData(AscensionAttachments.PLAYER_APPEARANCES).appearances()) {
            PlayerAppearanceModels.Appearance appearance = PlayerAppearanceModels.get(id);
            // Ids with no loaded appearance are skipped rather than failing.
            if (appearance == null) continue;

            for (PlayerAppearanceModels.Attachment attachment : appearance.parts()) {
                ModelPart anchor = anchor(model, attachment.anchor());
                // A hidden anchor part also hides everything attached to it.
                if (anchor == null || !anchor.visible) continue;

                poseStack.pushPose();
                // Move into the anchor part's space.
                model.root().translateAndRotate(poseStack);
                anchor.translateAndRotate(poseStack);

                float[] offset = attachment.offset();
                float[] rotation = attachment.rotation();
                // Offsets are in pixels, 16 per block: an offset of 8 moves half a block.
                poseStack.translate(offset[0] / 16.0f, offset[1] / 16.0f, offset[2] / 16.0f);
                // Rotations apply in X, Y, Z order, each in the frame left by the previous one.
                poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
                poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
                poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));

                // Sway needs both a nonzero amplitude and a nonzero speed.
                if (attachment.swayDegrees() != 0.0f && attachment.swaySpeed() != 0.0f) {
                    // Angle is sin(seconds × speed + entity id) × degrees, so it swings between
                    // plus and minus swayDegrees, with the entity id shifting each player's phase;
                    // speed 2 and 10 degrees gives ±10 degrees at 2 radians per second.
                    float sway = (float) Math.sin(Util.getMillis() / 1000.0D * attachment.swaySpeed() + state.id)
                            * attachment.swayDegrees();
                    Axis axis =
                            switch (attachment.swayAxis()) {
                                case "x" -> Axis.XP;
                                case "z" -> Axis.ZP;
                                default -> Axis.YP;
                            };
                    poseStack.mulPose(axis.rotationDegrees(sway));
                }

                ModelPart geometry = attachment.geometry();
                // Drawn through AfterShaderPackDraws with a cutout render type bound to the
                // appearance's texture.
                AfterShaderPackDraws.submitCustomGeometry(
                        collector,
                        poseStack,
                        RenderTypes.entityCutout(appearance.texture()),
                        (pose, buffer) -> {
                            // ModelPart.render needs a PoseStack, so a fresh one is given the pose
                            // handed to the callback; the color -1 is opaque white.
                            PoseStack copy = new PoseStack();
                            copy.last().set(pose);
                            geometry.render(copy, buffer, lightCoords, OverlayTexture.NO_OVERLAY, -1);
                        });

                poseStack.popPose();
            }
        }
        // Second pass for GeckoLib parts, so they are submitted after every plain attachment.
        for (Identifier id : player.getData(AscensionAttachments.PLAYER_APPEARANCES).appearances()) {
            PlayerAppearanceModels.Appearance appearance = PlayerAppearanceModels.get(id);
            if (appearance == null) continue;
            for (PlayerAppearanceModels.GeoAttachment attachment : appearance.geckoParts()) {
                ModelPart anchor = anchor(model, attachment.anchor());
                if (anchor == null || !anchor.visible) continue;
                poseStack.pushPose();
                model.root().translateAndRotate(poseStack);
                anchor.translateAndRotate(poseStack);
                float[] offset = attachment.offset();
                float[] rotation = attachment.rotation();
                poseStack.translate(offset[0] / 16.0f, offset[1] / 16.0f, offset[2] / 16.0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(rotation[0]));
                poseStack.mulPose(Axis.YP.rotationDegrees(rotation[1]));
                poseStack.mulPose(Axis.ZP.rotationDegrees(rotation[2]));
                // Uniform scale is applied only to GeckoLib parts, after offset and rotation.
                poseStack.scale(attachment.scale(), attachment.scale(), attachment.scale());
                PlayerAppearanceGeoRenderer.submit(
                        player, poseStack, collector, lightCoords, appearance.texture(), attachment);
                poseStack.popPose();
            }
        }
    }

    /**
     * Maps an anchor name to the matching model part; unknown names give null, which callers skip.
     */
    private static ModelPart anchor(PlayerModel model, String name) {
        return switch (name) {
            case "head" -> model.head;
            case "body" -> model.body;
            case "left_arm" -> model.leftArm;
            case "right_arm" -> model.rightArm;
            case "left_leg" -> model.leftLeg;
            case "right_leg" -> model.rightLeg;
            default -> null;
        };
    }
}
