// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer (the game can't be had here): extracts a block entity's render state; submitting draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    default void extractRenderState(T blockEntity, S state, float partialTick) {
        state.blockPos = blockEntity.getBlockPos();
    }

    default void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
    }
}
