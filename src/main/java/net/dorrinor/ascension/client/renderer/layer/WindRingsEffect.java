/*
 * Draws the wind-ring Qi coating as five stacked square bands around one arm. submitArm passes the
 * arm's side, slim flag and fade-in to submitWindRings, which builds a rectangle around the arm in
 * model pixels, converts it to block units, and emits four side quads per ring through
 * ShellGeometry.side inside one custom-geometry submission. Each later ring sits 1.4 pixels
 * further from the first, is fainter, and has its texture offset shifted.
 */
package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.dorrinor.ascension.client.renderer.AfterShaderPackDraws;
import net.dorrinor.ascension.client.renderer.ModRenderTypes;

/** Wind Ring coating. A stack of square bands is laid around the arm, each ring fainter
 * than the one before and with its texture pattern shifted by its own offset. Geometry is
 * received from {@link ShellGeometry} so this effect holds only ring layout and glow. */
final class WindRingsEffect implements QiCoatingEffect {
    /**
     * Number of bands drawn. Ring 4, the last, has bottom 10.3 - 4 * 1.4 = 4.7 and top 3.8.
     */
    private static final int WIND_RING_COUNT = 5;
    private static final float WIND_RING_TIP_OVERHANG = 0.3f;
    private static final float WIND_RING_OUTSET = 0.5f;
    private static final float WIND_RING_HEIGHT = 0.9f;
    /**
     * Together with WIND_RING_HEIGHT this gives a 1.4 pixel pitch from one ring to the next.
     */
    private static final float WIND_RING_GAP = 0.5f;
    private static final float WIND_RING_ALPHA = 0.9f;
    /**
     * Alpha lost per ring index: ring 4 keeps 1 - 0.48 = 0.52 of the base alpha.
     */
    private static final float WIND_RING_ALPHA_FALLOFF = 0.12f;
    private static final int WIND_RING_STYLE = 32;
    /**
     * Added per ring and wrapped by Mth.frac, so ring 3 gets 1.11 wrapped to 0.11.
     */
    private static final float RING_PATTERN_SHIFT = 0.37f;

    /** Submits the rings for one arm. */
    private static void submitWindRings(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                                        HumanoidArm side, boolean slim, float alpha) {
        float quadStyle = WIND_RING_STYLE * 2.0f;
        float centerX = QiCoatingLayer.armCenterX(side, slim);
        // Half width in pixels is half the arm width plus the outset, so the bands stand clear of
        // the skin on both sides.
        float halfX = QiCoatingLayer.armWidth(slim) * 0.5f + WIND_RING_OUTSET;
        float halfZ = 2.5f;
        // Dividing by 16 turns model pixels into block units; the heights below are converted the
        // same way.
        float x0 = (centerX - halfX) / 16.0f;
        float x1 = (centerX + halfX) / 16.0f;
        float z0 = -halfZ / 16.0f;
        float z1 = halfZ / 16.0f;
        // The corners run (x0,z0), (x1,z0), (x1,z1), (x0,z1), so each corner and the next one form
        // one side of the square.
        float[] cornerX = {x0, x1, x1, x0};
        float[] cornerZ = {z0, z0, z1, z1};
        AfterShaderPackDraws.submitCustomGeometry(submitNodeCollector, poseStack, ModRenderTypes.qiCoating(),
                (pose, buffer) -> {
                    for (int ring = 0; ring < WIND_RING_COUNT; ring++) {
                        // Ring 0 spans 9.4 to 10.3, and each later ring is placed 1.4 lower in
                        // value.
                        float bottom = 10.3f - ring * (WIND_RING_HEIGHT + WIND_RING_GAP);
                        float top = bottom - WIND_RING_HEIGHT;
                        float shift = Mth.frac(ring * RING_PATTERN_SHIFT);
                        int color = ARGB.white(alpha * WIND_RING_ALPHA * (1.0f - ring * WIND_RING_ALPHA_FALLOFF));
                        for (int face = 0; face < 4; face++) {
                            // The modulo wraps face 3 back to corner 0, which closes the square.
                            int next = (face + 1) % 4;
                            // The four faces take consecutive quarter spans of the texture
                            // coordinate starting at quadStyle plus the ring's shift, so one band
                            // covers a span of 1.0.
                            ShellGeometry.side(pose, buffer, cornerX[face], cornerZ[face], cornerX[next],
                                    cornerZ[next], quadStyle + shift + face * 0.25f,
                                    quadStyle + shift + (face + 1) * 0.25f, top / 16.0f,
                                    bottom / 16.0f, color);
                        }
                    }
                });
    }

    @Override
    public void submitArm(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, QiCoatingEffect.Arm arm) {
        submitWindRings(poseStack, submitNodeCollector, arm.side(), arm.slim(), arm.fadeIn());
    }
}
