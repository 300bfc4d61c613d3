// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (the game can't be had here): keeps the matrices, draws nothing.
package com.mojang.blaze3d.systems;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static GpuBufferSlice projection = new GpuBufferSlice(new Matrix4f());
    private static ProjectionType projectionType = ProjectionType.PERSPECTIVE;
    private static final Deque<Object[]> SAVED = new ArrayDeque<>();

    private RenderSystem() {
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static Matrix4fc getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return projection;
    }

    public static ProjectionType getProjectionType() {
        return projectionType;
    }

    public static void setProjectionMatrix(GpuBufferSlice slice, ProjectionType type) {
        projection = slice;
        projectionType = type;
    }

    public static void backupProjectionMatrix() {
        // Backups stack, so nested backups restore in reverse order and restoring with none saved
        // throws NoSuchElementException; the game keeps one saved projection.
        SAVED.push(new Object[] {projection, projectionType});
    }

    public static void restoreProjectionMatrix() {
        Object[] saved = SAVED.pop();
        projection = (GpuBufferSlice) saved[0];
        projectionType = (ProjectionType) saved[1];
    }
}
