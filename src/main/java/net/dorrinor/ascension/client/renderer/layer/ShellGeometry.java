/*
 * Sizes boxes in model pixels and writes them straight to a vertex buffer through a pose.
 * emitShell derives a box from a layer's reach, overhang and inflate around the y 10 line, and
 * emitBox lays the u range around its four sides from styleOffset and adds a bottom cap and
 * optionally a top cap. With Patches present, each face goes through patchedQuad, which tests
 * roughly pixel-sized cells against the landing field at the current growth.
 */
package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;

/**
 * Emits box-shaped cover shells with UVs offset by a style phase, either as whole faces
 * or split into cells of which only the revealed ones are drawn.
 */
final class ShellGeometry {
    /**
     * Default v span of the bottom cap.
     */
    static final float CAP_V_SPAN = 0.15F;

    private ShellGeometry() {
    }

    /**
     * The shell rises from y 10 by the layer's reach and extends overhang pixels below it; x and z
     * grow by inflate on each side around a 4-pixel depth. Only a bottom cap is drawn.
     */
    static void emitShell(
            PoseStack.Pose pose, VertexConsumer buffer, float minX, float maxX, float styleOffset,
            QiCoatingDefinition.Layer layer, int color, Patches patches
    ) {
        float topY = 10.0F - layer.reach();
        float maxY = 10.0F + layer.overhang();
        float minZ = -2.0F - layer.inflate();
        float maxZ = 2.0F + layer.inflate();
        // A square cap spans v in proportion to depth over height so its texels match the sides:
        // inflate 0.5, reach 6 and overhang 1 give 5 / 7 ≈ 0.71. Otherwise the default span of
        // 0.15 is used.
        float capVSpan = layer.squareCap() ? (maxZ - minZ) / (maxY - topY) : 0.15F;
        emitBox(
                pose, buffer, minX - layer.inflate(), maxX + layer.inflate(), topY, maxY,
                minZ, maxZ, styleOffset, color, false, capVSpan, patches
        );
    }

    /** Landing field and growth used to reveal patches; null emits whole faces. */
    record Patches(float[][] landings, float growth) {
    }

    static void emitBox(
            PoseStack.Pose pose, VertexConsumer buffer, float minX, float maxX, float minY, float maxY,
            float minZ, float maxZ, float styleOffset, int color, boolean topCap, float capVSpan
    ) {
        // Passing null patches makes every face go out whole.
        emitBox(pose, buffer, minX, maxX, minY, maxY, minZ, maxZ, styleOffset, color, topCap, capVSpan, null);
    }

    static void emitBox(
            PoseStack.Pose pose, VertexConsumer buffer, float minX, float maxX, float minY, float maxY,
            float minZ, float maxZ, float styleOffset, int color, boolean topCap, float capVSpan, Patches patches
    ) {
        // Inputs are model pixels; positions are emitted in blocks of 16 pixels.
        float x0 = minX / 16.0F;
        float x1 = maxX / 16.0F;
        float z0 = minZ / 16.0F;
        float z1 = maxZ / 16.0F;
        float top = minY / 16.0F;
        float bottom = maxY / 16.0F;
        // Each side takes a quarter of u from styleOffset, so an offset of 0.3 gives spans
        // 0.3–0.55, 0.55–0.8, 0.8–1.05 and 1.05–1.3; values past 1 are passed on as they are.
        float u1 = styleOffset + 0.25F;
        float u2 = styleOffset + 0.5F;
        float u3 = styleOffset + 0.75F;
        float u4 = styleOffset + 1.0F;

        // Four sides around the box, each a quarter of the u range.
        if (patches == null) {
            side(pose, buffer, x0, z0, x1, z0, styleOffset, u1, top, bottom, color);
            side(pose, buffer, x1, z0, x1, z1, u1, u2, top, bottom, color);
            side(pose, buffer, x1, z1, x0, z1, u2, u3, top, bottom, color);
            side(pose, buffer, x0, z1, x0, z0, u3, u4, top, bottom, color);
        } else {
            // The same sides, split into patches.
            float[][] cornersX = {{x0, x1}, {x1, x1}, {x1, x0}, {x0, x0}};
            float[][] cornersZ = {{z0, z0}, {z0, z1}, {z1, z1}, {z1, z0}};
            float[] us = {styleOffset, u1, u2, u3, u4};
            for (int face = 0; face < 4; face++) {
                float ax = cornersX[face][0];
                float bx = cornersX[face][1];
                float az = cornersZ[face][0];
                float bz = cornersZ[face][1];
                patchedQuad(pose, buffer, patches, color,
                        new float[]{ax, top, az, us[face], 1.0F},
                        new float[]{bx, top, bz, us[face + 1], 1.0F},
                        new float[]{bx, bottom, bz, us[face + 1], 0.0F},
                        new float[]{ax, bottom, az, us[face], 0.0F});
            }
        }
        // The bottom cap is always drawn at maxY, sampling the first quarter of u and v from 0 to
        // capVSpan.
        patchedQuad(pose, buffer, patches, color,
                new float[]{x0, bottom, z0, styleOffset, 0.0F},
                new float[]{x1, bottom, z0, u1, 0.0F},
                new float[]{x1, bottom, z1, u1, capVSpan},
                new float[]{x0, bottom, z1, styleOffset, capVSpan});
        if (topCap) {
            // The top cap mirrors it at minY, with v running from 1 down to 1 − capVSpan.
            patchedQuad(pose, buffer, patches, color,
                    new float[]{x0, top, z0, styleOffset, 1.0F},
                    new float[]{x1, top, z0, u1, 1.0F},
                    new float[]{x1, top, z1, u1, 1.0F - capVSpan},
                    new float[]{x0, top, z1, styleOffset, 1.0F - capVSpan});
        }
    }

    /**
     * Emits a quad whole, or split into a grid of about one cell per pixel where only the
     * cells revealed by the landing field are drawn.
     */
    private static void patchedQuad(
            PoseStack.Pose pose, VertexConsumer buffer, Patches patches, int color,
            float[] a, float[] b, float[] c, float[] d
    ) {
        if (patches == null) {
            vertex(pose, buffer, a[0], a[1], a[2], a[3], a[4], color);
            vertex(pose, buffer, b[0], b[1], b[2], b[3], b[4], color);
            vertex(pose, buffer, c[0], c[1], c[2], c[3], c[4], color);
            vertex(pose, buffer, d[0], d[1], d[2], d[3], d[4], color);
            return;
        }
        // Cell counts come from edge lengths in pixels, a→b for s and a→d for t, at least one
        // each; a face 5 pixels wide and 7 tall tests 35 cells.
        int cellsS = Math.max(1, Math.round(distance(a, b) * 16.0F));
        int cellsT = Math.max(1, Math.round(distance(a, d) * 16.0F));
        float[] point = new float[5];
        for (int i = 0; i < cellsS; i++) {
            for (int j = 0; j < cellsT; j++) {
                float s0 = (float) i / cellsS;
                float s1 = (float)(i + 1) / cellsS;
                float t0 = (float) j / cellsT;
                float t1 = (float)(j + 1) / cellsT;
                quadPoint(a, b, c, d, (s0 + s1) * 0.5F, (t0 + t1) * 0.5F, point);
                // The reveal test works in model pixels, so the cell centre is scaled back up from
                // blocks before being checked with its jitter.
                float x = point[0] * 16.0F;
                float y = point[1] * 16.0F;
                float z = point[2] * 16.0F;
                if (!QiCoatingGather.revealed(patches.landings(), patches.growth(), x, y, z, QiCoatingGather.pixelJitter(x, y, z))) {
                    continue;
                }
                // A revealed cell is emitted as its own four corners, interpolated in position and
                // UV across the face.
                quadPoint(a, b, c, d, s0, t0, point);
                vertex(pose, buffer, point[0], point[1], point[2], point[3], point[4], color);
                quadPoint(a, b, c, d, s1, t0, point);
                vertex(pose, buffer, point[0], point[1], point[2], point[3], point[4], color);
                quadPoint(a, b, c, d, s1, t1, point);
                vertex(pose, buffer, point[0], point[1], point[2], point[3], point[4], color);
                quadPoint(a, b, c, d, s0, t1, point);
                vertex(pose, buffer, point[0], point[1], point[2], point[3], point[4], color);
            }
        }
    }

    private static float distance(float[] a, float[] b) {
        // Straight-line edge length in blocks.
        float dx = b[0] - a[0];
        float dy = b[1] - a[1];
        float dz = b[2] - a[2];
        return Mth.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Bilinear interpolation across the quad's (s, t) for position and UV alike.
     */
    static void quadPoint(float[] a, float[] b, float[] c, float[] d, float s, float t, float[] out) {
        for (int k = 0; k < 5; k++) {
            float near = a[k] + (b[k] - a[k]) * s;
            float far = d[k] + (c[k] - d[k]) * s;
            out[k] = near + (far - near) * t;
        }
    }

    /**
     * One side face, v running from 1 at the top to 0 at the bottom.
     */
    static void side(
            PoseStack.Pose pose, VertexConsumer buffer, float ax, float az, float bx, float bz, float ua,
            float ub, float top, float bottom, int color
    ) {
        vertex(pose, buffer, ax, top, az, ua, 1.0F, color);
        vertex(pose, buffer, bx, top, bz, ub, 1.0F, color);
        vertex(pose, buffer, bx, bottom, bz, ub, 0.0F, color);
        vertex(pose, buffer, ax, bottom, az, ua, 0.0F, color);
    }

    private static void vertex(
            PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, float u, float v,
            int color
    ) {
        // Only position, UV and color are set on each vertex.
        buffer.addVertex(pose, x, y, z).setUv(u, v).setColor(color);
    }
}
