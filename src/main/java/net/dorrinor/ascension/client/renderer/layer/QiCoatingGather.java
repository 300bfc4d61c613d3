package net.dorrinor.ascension.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;
import net.dorrinor.ascension.client.renderer.QiParticle;

/** Gather visuals for the qi coating: specks that fly in to landing points, and a dissolve that reveals the coating around those points. */
public final class QiCoatingGather {
    // start distance (in pixels) of an arm speck from its landing point
    private static final float START_MIN = 5f;
    private static final float START_MAX = 11f;
    // start distance (in pixels) of a held-item speck from its landing point
    private static final float ITEM_START_MIN = 4f;
    private static final float ITEM_START_MAX = 8f;
    // radius a landing's patch reaches first, and the growth span it takes to get there
    private static final float PATCH_RADIUS = 3.5f;
    private static final float PATCH_GROW = 0.2f;

    private QiCoatingGather() {}

    /** Radius a landing's patch grows to by the end of the reveal. */
    private static final float FILL_RADIUS = 9f;

    /** Growth window across which the veil fades in; the gain is eased (see {@link #fadeAmount}). */
    private static final float FADE_FROM = 0.3f;
    private static final float FADE_TO = 1f;

    /** Smoothstep of the growth between FADE_FROM and FADE_TO: 0 below FADE_FROM, 1 from FADE_TO on. */
    public static float fadeAmount(float growth) {
        float s = Mth.clamp((growth - FADE_FROM) / (FADE_TO - FADE_FROM), 0f, 1f);
        return s * s * (3f - 2f * s);
    }

    /** Scales the alpha of the given colour by {@link #fadeAmount}. */
    public static int fade(int argb, float growth) {
        // At growth 0.65 the fade is 0.5, so an alpha of 255 becomes 128.
        int alpha = Math.round(((argb >>> 24) & 0xFF) * fadeAmount(growth));
        return (alpha << 24) | (argb & 0xFFFFFF);
    }

    /** Deterministic landing points on the arm in pixels, each as {x, y, z, arrival}. The first lands on the arm's centre line at y 10; the rest are spread around the arm's sides, up to the given reach (at most 12) above that. */
    static float[][] landings(QiCoatingDefinition.Gather s, HumanoidArm arm, boolean slim, float reach) {
        // The seed is fixed per arm, so every frame gets the same landings. Draws are consumed in
        // order, so adding or removing a draw shifts every later point.
        RandomSource r = RandomSource.create(arm == HumanoidArm.RIGHT ? 1931L : 7177L);
        float cx = QiCoatingLayer.armCenterX(arm, slim);
        float halfX = QiCoatingLayer.armWidth(slim) * 0.5f;
        int n = s.landings();
        float[][] out = new float[n][4];
        for (int i = 0; i < n; i++) {
            if (i == 0) {
                out[i][0] = cx; out[i][1] = 10f; out[i][2] = 0f;
            } else {
                float t = r.nextFloat() * Mth.TWO_PI;
                // m scales the unit direction onto a rectangle of half-width halfX and half-depth
                // 2, putting the point on the arm's surface. With halfX 2 and t = π/4, m is about
                // 2.83, giving the corner (cx + 2, z 2).
                float ex = Mth.cos(t), ez = Mth.sin(t), m = 1f / Math.max(Math.abs(ex) / halfX, Math.abs(ez) / 2f);
                out[i][0] = cx + ex * m; out[i][1] = 10f - r.nextFloat() * Math.min(reach, 12f); out[i][2] = ez * m;
            }
            out[i][3] = QiParticle.arrival(i, n);
        }
        return out;
    }

    /**
     * Whether one pixel is revealed at the given growth, shared by the arm and the held item. Everything is revealed once
     * growth is nearly 1; before that a pixel is revealed when it lies within the patch of a landing that has arrived. The
     * patch grows to PATCH_RADIUS over PATCH_GROW and then on to FILL_RADIUS by the end, with its edge jittered per pixel.
     */
    public static boolean revealed(float[][] landings, float growth, float px, float py, float pz, float h) {
        // This shortcut guarantees a full reveal at the end, even where no patch reaches.
        if (growth >= 0.999f) return true;
        for (float[] L : landings) {
            float age = growth - L[3];
            if (age <= 0f) continue;
            float resting = age < PATCH_GROW ? PATCH_RADIUS * age / PATCH_GROW
                    : PATCH_RADIUS + (FILL_RADIUS - PATCH_RADIUS) * (age - PATCH_GROW) / (1f - L[3] - PATCH_GROW + 0.001f);
            // With h in 0..1, the edge moves by up to 0.75 pixels either way.
            float r = resting + (h - 0.5f) * 1.5f;
            float dx = px - L[0], dy = py - L[1], dz = pz - L[2];
            if (dx * dx + dy * dy + dz * dz <= r * r) return true;
        }
        return false;
    }

    /** Stable 0..1 noise per model pixel: the position is floored to the pixel, so every point in the same pixel gets the same value. */
    public static float pixelJitter(float px, float py, float pz) {
        float n = Mth.sin(Mth.floor(px) * 12.9898f + Mth.floor(py) * 78.233f + Mth.floor(pz) * 37.719f) * 43758.5453f;
        // This is hash noise rather than smooth noise. Neighbouring pixels get unrelated values.
        return n - Mth.floor(n); // floor keeps the result in [0, 1) for negative values too
    }

    // draws the arm's gather specks while the growth is strictly between 0 and 1
    static void submitSpecks(PoseStack pose, SubmitNodeCollector collector, QiCoatingDefinition.Gather s, HumanoidArm arm, boolean slim, float reach, float growth) {
        // No specks are drawn at exactly 0 or 1; the reveal alone covers those states.
        if (growth <= 0f || growth >= 1f) {
            return;
        }
        drawSpecks(pose, collector, s, specks(s, arm, slim, reach, growth));
    }

    private record Speck(float x, float y, float z, float half, int color, float alpha) {}

    // landing points for a held item, picked deterministically from the candidate pixels
    public static float[][] itemLandings(QiCoatingDefinition.Gather s, List<float[]> pixels) {
        // An empty array makes submitItemSpecks return without drawing.
        if (pixels.isEmpty()) return new float[0][];
        // The seed depends only on the candidate count, so an unchanged item keeps its landings.
        // Picks are with replacement, so two landings may share a pixel.
        RandomSource r = RandomSource.create(pixels.size() * 4219L + 31L);
        int n = s.landings();
        float[][] out = new float[n][4];
        for (int i = 0; i < n; i++) {
            float[] px = pixels.get(r.nextInt(pixels.size()));
            out[i][0] = px[0]; out[i][1] = px[1]; out[i][2] = px[2];
            out[i][3] = QiParticle.arrival(i, n);
        }
        return out;
    }

    /** Draws specks flying in to the item's landing points, each starting further out from the given centre than its landing point. */
    public static void submitItemSpecks(PoseStack pose, SubmitNodeCollector collector, QiCoatingDefinition.Gather s, float[][] L, float cx, float cy, float growth) {
        if (growth <= 0f || growth >= 1f || L.length == 0) return;
        List<Integer> palette = s.colors();
        List<Speck> out = new ArrayList<>();
        RandomSource r = RandomSource.create(L.length * 7703L + 11L);
        for (float[] l : L) {
            float ex = l[0] - cx, ey = l[1] - cy, m = Mth.sqrt(ex * ex + ey * ey);
            // A landing at the centre has no outward direction, so its specks start straight up in
            // y instead.
            if (m < 0.01f) { ex = 0f; ey = 1f; } else { ex /= m; ey /= m; }
            // Every random draw for a speck happens before the visibility skip. This keeps the
            // sequence aligned across frames whichever specks are showing. Moving a draw after the
            // skip would make specks jump.
            for (int body = 0; body < s.specksPerLanding(); body++) {
                float org = 4f + r.nextFloat() * 4f;
                float ox = l[0] + ex * org + (r.nextFloat() - 0.5f) * 3f;
                float oy = l[1] + ey * org + (r.nextFloat() - 0.5f) * 3f;
                float depth = l[2] + (r.nextFloat() - 0.5f) * 6f;
                // Each later speck of a landing arrives 0.03 earlier, so they stagger rather than
                // land together.
                float arrive = l[3] - body * 0.03f;
                float depart = QiParticle.departure(arrive, r.nextFloat());
                int color = palette.get(r.nextInt(palette.size()));
                float half = s.speckSize() * QiParticle.sizeScale(r.nextFloat());
                if (growth < depart || growth > arrive) continue;
                float raw = (growth - depart) / (arrive - depart);
                float t = QiParticle.gather(raw);
                // The speck shrinks to half size by arrival. Its alpha reaches full after the
                // first 20% of its flight.
                out.add(new Speck(Mth.lerp(t, ox, l[0]), Mth.lerp(t, oy, l[1]), Mth.lerp(t, depth, l[2]),
                        half * (1f - 0.5f * raw), color, Math.min(1f, raw / 0.2f)));
            }
        }
        drawSpecks(pose, collector, s, out);
    }

    private static void drawSpecks(PoseStack pose, SubmitNodeCollector collector, QiCoatingDefinition.Gather s, List<Speck> out) {
        // the maths above are in pixels (16ths of a block); everything from here is blocks
        List<QiParticle.Speck> drawn = new ArrayList<>(out.size());
        for (Speck k : out) {
            // All values, including the half-size, are divided by 16. Alpha and colour are passed
            // through unchanged.
            drawn.add(new QiParticle.Speck(k.x() / 16f, k.y() / 16f, k.z() / 16f, k.half() / 16f, k.color(), k.alpha()));
        }
        QiParticle.submit(collector, pose, drawn, s.glow());
    }

    // arm specks start outward from the arm's axis, or above the landing point when it sits on the axis
    private static List<Speck> specks(QiCoatingDefinition.Gather s, HumanoidArm arm, boolean slim, float reach, float growth) {
        float[][] L = landings(s, arm, slim, reach);
        float cx = QiCoatingLayer.armCenterX(arm, slim);
        List<Integer> palette = s.colors();
        List<Speck> out = new ArrayList<>();
        RandomSource r = RandomSource.create(arm.ordinal() * 92821L + 17L);
        for (float[] l : L) {
            for (int body = 0; body < s.specksPerLanding(); body++) {
                float ex = l[0] - cx, ez = l[2], m = Mth.sqrt(ex * ex + ez * ez);
                // The first arm landing sits on the axis, so its specks take the "top" path.
                boolean top = m < 0.01f; if (!top) { ex /= m; ez /= m; }
                // Draws happen before the skip for the same reason as with the item specks.
                float org = START_MIN + r.nextFloat() * (START_MAX - START_MIN);
                float ox = l[0] + (top ? 0f : ex * org) + (r.nextFloat() - 0.5f) * 4f;
                float oy = l[1] + (top ? org : 0f) + (r.nextFloat() - 0.5f) * 5f;
                float oz = l[2] + (top ? 0f : ez * org) + (r.nextFloat() - 0.5f) * 4f;
                float arrive = l[3] - body * 0.03f;
                float depart = QiParticle.departure(arrive, r.nextFloat());
                int color = palette.get(r.nextInt(palette.size()));
                float half = s.speckSize() * QiParticle.sizeScale(r.nextFloat());
                if (growth < depart || growth > arrive) {
                    continue;
                }
                float raw = (growth - depart) / (arrive - depart);
                float t = QiParticle.gather(raw);
                out.add(new Speck(Mth.lerp(t, ox, l[0]), Mth.lerp(t, oy, l[1]), Mth.lerp(t, oz, l[2]),
                        half * (1f - 0.5f * raw), color, Math.min(1f, raw / 0.2f)));
            }
        }
        return out;
    }
}
