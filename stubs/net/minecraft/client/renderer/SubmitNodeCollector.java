// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector (the game can't be had here): where renderers hand in what to draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jetbrains.annotations.Nullable;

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
    };

    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                         int overlayCoords, int tintColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
                         @Nullable CrumblingOverlay crumblingOverlay);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    record CrumblingOverlay(int progress) {
    }
}
