/*
 * Supplies the timing, easing and drawing for glowing qi specks. Callers place specks on a 0-to-1
 * effect timeline with arrival and departure, shape their motion with gather or scatter, and pass
 * the resulting Speck list to submit (inside a render layer's pose) or drawOrDefer
 * (camera-relative, at a level stage). Both take an unmodifiable copy of the list before handing
 * over the draw, and both draw through drawSpecks. drawSpecks draws an optional enlarged, fainter
 * glow and then the speck itself, each as two crossed quads.
 */
package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.ARGB;

/**
 * Small glowing specks of qi, and the timing curves they fly by. Times run from 0 to 1 over the
 * whole effect; each speck has its own window from its departure to its arrival.
 */
public final class QiParticle {
    /** The first and last arrival of a staggered group. */
    private static final float FIRST_ARRIVAL = 0.15F;
    private static final float LAST_ARRIVAL = 0.7F;
    /** How long a speck flies, as a share of the whole effect, before its random extra. */
    private static final float MIN_FLIGHT = 0.2F;
    private static final float EXTRA_FLIGHT = 0.25F;
    /** The glow is drawn at this share of the speck's alpha. */
    private static final float GLOW_ALPHA = 0.35F;

    private QiParticle() {
    }

    /** One speck: centre, half size (same units), ARGB colour and alpha. */
    public record Speck(float x, float y, float z, float half, int color, float alpha) {
    }

    /** When the speck of the given rank arrives, evenly staggered over the group. */
    public static float arrival(int rank, int count) {
        if (count <= 1) return FIRST_ARRIVAL;
        // Ranks are spread linearly from 0.15 to 0.7. With count 5, rank 0 arrives at 0.15, rank 2
        // at 0.15 + 0.55 * 2 / 4 = 0.425 and rank 4 at 0.7. A count of 0 or 1 returns 0.15 early,
        // which avoids dividing by zero.
        return FIRST_ARRIVAL + (LAST_ARRIVAL - FIRST_ARRIVAL) * rank / (count - 1);
    }

    /** When a speck arriving at {@code arrival} sets off; always before it. */
    public static float departure(float arrival, float random01) {
        // A flight lasts between 0.2 and 0.45 of the effect. An arrival of 0.15 with random01 0.5
        // departs at 0.15 - 0.325 = -0.175, so early specks can set off before the effect's time
        // zero.
        return arrival - (MIN_FLIGHT + EXTRA_FLIGHT * random01);
    }

    /** A size factor between 0.6 and 1.4. */
    public static float sizeScale(float random01) {
        // random01 is not clamped, so an input outside 0 to 1 gives a factor outside 0.6 to 1.4.
        return 0.6F + 0.8F * random01;
    }

    /** Converging: fast at first, settling onto the target. */
    public static float gather(float t) {
        float rest = 1.0F - clamp(t);
        // This is a cubic ease-out. At t = 0.5 the remaining 0.5 cubed is 0.125, so the speck has
        // covered 0.875 of its way. Because t is clamped first, the result always stays within 0
        // to 1.
        return 1.0F - rest * rest * rest;
    }

    /** Scattering outward: fast at first, slowing as it spreads. */
    public static float scatter(float t) {
        float rest = 1.0F - clamp(t);
        // This is a quadratic ease-out, gentler than gather: t = 0.5 gives 1 - 0.25 = 0.75.
        return 1.0F - rest * rest;
    }

    /** Submits specks in the current pose, as for a render layer. */
    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, List<Speck> specks, float glow) {
        if (specks.isEmpty()) return;
        // The list is copied here because the lambda may run after this call returns. Without the
        // copy, later changes to the caller's list could change what is drawn.
        List<Speck> drawn = List.copyOf(specks);
        AfterShaderPackDraws.submitCustomGeometry(collector, poseStack, ModRenderTypes.qiParticle(),
                (pose, buffer) -> drawSpecks(pose, buffer, drawn, glow));
    }

    /** Draws specks given relative to the camera, as for a level stage. */
    public static void drawOrDefer(PoseStack poseStack, List<Speck> specks, float glow) {
        if (specks.isEmpty()) return;
        List<Speck> drawn = List.copyOf(specks);
        AfterShaderPackDraws.drawOrDefer(poseStack, ModRenderTypes.qiParticle(),
                (pose, buffer) -> drawSpecks(pose, buffer, drawn, glow));
    }

    private static void drawSpecks(PoseStack.Pose pose, VertexConsumer buffer, List<Speck> specks, float glow) {
        for (Speck speck : specks) {
            if (glow > 0.0F) {
                // The halo is drawn first, as a larger and fainter copy. With glow 1 its half size
                // is half + 4 * half, five times the speck's, drawn at 35% of the speck's alpha. A
                // glow of 0 or less draws no halo.
                cross(pose, buffer, speck, speck.half() + glow * speck.half() * 4.0F, speck.alpha() * GLOW_ALPHA);
            }
            cross(pose, buffer, speck, speck.half(), speck.alpha());
        }
    }

    /** Two crossed squares, so the speck shows from every side. */
    private static void cross(PoseStack.Pose pose, VertexConsumer buffer, Speck speck, float half, float alpha) {
        // The colour's own alpha is scaled by the clamped alpha argument, and its RGB is kept. For
        // example, colour alpha 200 with alpha 0.5 gives 100.
        int color = ARGB.color(Math.round(clamp(alpha) * ARGB.alpha(speck.color())), speck.color());
        float x = speck.x();
        float y = speck.y();
        float z = speck.z();
        // The first square lies in the x-y plane and the second in the y-z plane, both centred on
        // the speck, with u and v running 0 to 1 across each.
        vertex(pose, buffer, x - half, y - half, z, 0, 0, color);
        vertex(pose, buffer, x + half, y - half, z, 1, 0, color);
        vertex(pose, buffer, x + half, y + half, z, 1, 1, color);
        vertex(pose, buffer, x - half, y + half, z, 0, 1, color);
        vertex(pose, buffer, x, y - half, z - half, 0, 0, color);
        vertex(pose, buffer, x, y - half, z + half, 1, 0, color);
        vertex(pose, buffer, x, y + half, z + half, 1, 1, color);
        vertex(pose, buffer, x, y + half, z - half, 0, 1, color);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z, float u, float v, int color) {
        buffer.addVertex(pose, x, y, z).setUv(u, v).setColor(color);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
