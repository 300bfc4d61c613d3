// Stand-in for Minecraft's com.mojang.blaze3d.buffers.GpuBufferSlice (the game can't be had here): a projection kept on the CPU.
package com.mojang.blaze3d.buffers;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class GpuBufferSlice {
    private final Matrix4f matrix;

    public GpuBufferSlice(Matrix4fc matrix) {
        // Keeps a CPU copy of the matrix; the game's slice is a range of a GPU buffer.
        this.matrix = new Matrix4f(matrix);
    }

    public Matrix4fc matrix() {
        return matrix;
    }
}
