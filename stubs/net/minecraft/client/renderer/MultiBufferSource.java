// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the game can't be had here): buffers per render type, which draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return VertexConsumer.NONE;
        }

        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }

        public void endLastBatch() {
        }
    }
}
