/*
 * Draws every space rift of the client's current dimension each time it is called, as a disc
 * spanned by the rift's own right and up vectors. renderRifts reads rift snapshots from
 * SpaceRiftClientState. For each segment of each rift it writes a dark core wedge and a glowing
 * rim band into the lightning render type's buffer, then ends that batch once all rifts are
 * written. Vertex positions are made relative to the camera and then transformed by the given
 * model-view matrix.
 */
package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.client.visual.SpaceRiftClientState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the open space rifts of the current dimension after the level: each rift is a dark disc in
 * its plane (opening with its open phase, fading out at the end) inside a glowing rim.
 */
public final class SpaceRiftRenderer {

    /**
     * Each rift circle is cut into this many equal wedges. More segments give a rounder edge at
     * the cost of more vertices.
     */
    private static final int SEGMENTS = 32;

    private SpaceRiftRenderer() {}

    public static void renderRifts(Matrix4f modelView, Matrix4f projection) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Asked every frame, as this is what prunes the rifts that have run out.
        var rifts = SpaceRiftClientState.get().snapshots(mc.level.dimension().identifier());
        if (rifts.isEmpty()) return;
        Vec3 camera = mc.gameRenderer.getMainCamera().position();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderTypes.lightning();
        VertexConsumer consumer = buffers.getBuffer(type);
        for (SpaceRiftClientState.Snapshot rift : rifts) {
            // While a rift is only cracking, it shows at 15% of its crack phase; once the open
            // phase exceeds that, the open phase takes over. For example, crack 1 with open 0.05
            // gives 0.15.
            float open = Math.max(rift.crackPhase() * 0.15f, rift.openPhase());
            float radius = rift.radius() * open;
            // Rifts with no size yet, or fully faded, are skipped before any colour or vertex
            // work.
            if (radius <= 0.0f || rift.fade() <= 0.0f) continue;
            Vec3 center = rift.center().subtract(camera);
            // A fade above 1 is capped so that alpha never exceeds 255. That alpha goes into the
            // top byte above a fixed RGB, for both the rim and the core.
            int alpha = Math.round(255 * Math.min(1.0f, rift.fade()));
            int rim = alpha << 24 | 0x9F7BFF;
            int core = alpha << 24 | 0x07020F;
            // The rim covers 8% of the radius at no glow and 20% at full glow. For example, radius
            // 2 with glow 0.5 gives 2 * (0.08 + 0.06) = 0.28.
            float rimWidth = radius * (0.08f + 0.12f * Math.min(1.0f, rift.glow()));
            for (int i = 0; i < SEGMENTS; i++) {
                double a0 = Math.PI * 2 * i / SEGMENTS, a1 = Math.PI * 2 * (i + 1) / SEGMENTS;
                // The core: a thin wedge from the centre, drawn as a quad with a doubled corner.
                quad(consumer, modelView, center, rift, a0, a1, 0.0f, radius - rimWidth, core);
                // The rim band runs from the core's edge out to the full radius, so core and rim
                // meet without overlapping.
                quad(consumer, modelView, center, rift, a0, a1, radius - rimWidth, radius, rim);
            }
        }
        // Ends only this render type's batch, so the rift vertices written above are drawn at this
        // point.
        buffers.endBatch(type);
    }

    /** One quad of the ring between {@code inner} and {@code outer} from angle a0 to a1, camera-relative. */
    private static void quad(VertexConsumer consumer, Matrix4f pose, Vec3 center, SpaceRiftClientState.Snapshot rift,
                             double a0, double a1, float inner, float outer, int color) {
        vertex(consumer, pose, center, rift, a0, inner, color);
        vertex(consumer, pose, center, rift, a0, outer, color);
        vertex(consumer, pose, center, rift, a1, outer, color);
        vertex(consumer, pose, center, rift, a1, inner, color);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Vec3 center, SpaceRiftClientState.Snapshot rift,
                               double angle, float distance, int color) {
        // The point is placed in the rift's plane: angle 0 at distance d lies d along right, and
        // angle π/2 lies d along up.
        Vec3 at = center.add(rift.right().scale(Math.cos(angle) * distance)).add(rift.up().scale(Math.sin(angle) * distance));
        Vector3f p = pose.transformPosition(new Vector3f((float) at.x, (float) at.y, (float) at.z));
        consumer.addVertex(p.x, p.y, p.z).setColor(color);
    }
}
