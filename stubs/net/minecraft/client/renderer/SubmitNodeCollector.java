// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector (the game can't be had here): where renderers hand in what to draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;

/**
 * Declares three submit methods only; the game's collector has more, such as for shadows, name
 * tags and model parts.
 */
public interface SubmitNodeCollector {
    /** Takes submissions and draws nothing. */
    SubmitNodeCollector NONE = new SubmitNodeCollector() {
        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        }

        @Override
        public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                                    int overlayCoords, int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
                                    @Nullable CrumblingOverlay crumblingOverlay) {
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords, int outlineColor,
                               int[] tintLayers, List<BakedQuad> quads, RenderType renderType, ItemStackRenderState.FoilType foilType) {
        }
    };

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                         int overlayCoords, int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
                         @Nullable CrumblingOverlay crumblingOverlay);

    void submitItem(PoseStack poseStack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords, int outlineColor,
                    int[] tintLayers, List<BakedQuad> quads, RenderType renderType, ItemStackRenderState.FoilType foilType);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    record CrumblingOverlay(int progress) {
    }
}
