package net.dorrinor.ascension.client.visual;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side singleton holding the rifts of one dimension at a time. Ages are wall-clock seconds
 * taken from System.nanoTime.
 */
public final class SpaceRiftClientState {

    private static final SpaceRiftClientState INSTANCE = new SpaceRiftClientState();

    /* ── Timing (seconds). Phases run in order:
       collapse → crack → opening → open → closing → fade. */
    /**
     * Collapse phase at the start of the rift.
     */
    public static final float COLLAPSE_SECONDS = 1.1f;
    /**
     * Fraction of the collapse after which the crack starts.
     */
    private static final float CRACK_START = 0.75f;
    private static final float CRACK_SECONDS = 0.45f;
    /**
     * Delay between crack start and opening start.
     */
    private static final float OPEN_DELAY_SECONDS = 0.3f;
    /**
     * Opening phase: the rift spreads open.
     */
    private static final float OPEN_SECONDS = 0.9f;
    /**
     * Closing phase: the rift shrinks shut.
     */
    private static final float CLOSE_SECONDS = 1.2f;
    /**
     * Final fade at the end of the rift's life.
     */
    private static final float FADE_SECONDS = 0.5f;
    /**
     * Pinch that remains while the rift is steadily open.
     */
    private static final float RESIDUAL_PINCH = 0.10f;
    private static final float CORE_RADIUS = 0.2f;
    /**
     * Once this many rifts are tracked, opening another drops the oldest-added one.
     */
    private static final int MAX_TRACKED_RIFTS = 32;
    /**
     * Opening phase from which an interactable rift accepts clicks.
     */
    private static final float CLICKABLE_OPEN_PHASE = 0.60f;
    /**
     * Minimum total duration: crack start + open delay + opening + closing.
     */
    private static final float MIN_DURATION_SECONDS = 3.2250001f;
    private final List<Rift> rifts = new ArrayList<>();
    /**
     * Null until the first sync. The first dimension seen is adopted without clearing anything.
     */
    private Identifier currentDimension;

    private SpaceRiftClientState() {
    }

    public static SpaceRiftClientState get() {
        return INSTANCE;
    }

    public void clear() {
        rifts.clear();
        currentDimension = null;
    }

    /**
     * Gets a fresh random id, so it never matches a tracked rift and always adds a
     * non-interactable one.
     */
    public void open(
            Identifier dimensionId,
            Vec3 center,
            Vec3 facing,
            Vec3 referenceUp,
            float radiusBlocks,
            float durationSeconds) {
        open(
                UUID.randomUUID(),
                dimensionId,
                center,
                facing,
                referenceUp,
                radiusBlocks,
                durationSeconds,
                false);
    }

    /**
     * A located rift from a mouse ray. {@code distance} is blocks along the ray.
     */
    public record Pick (UUID id, double distance) {
    }

    /**
     * Ray-cast mouse pick: returns the nearest interactable rift the ray hits
     * (its window-plane intersection lies inside the portal at the eased opening
     * radius), or {@code null}.
     */
    public Pick pickInteractable(Vec3 origin, Vec3 dir, double maxDistance) {
        long now = System.nanoTime();
        Pick best = null;
        for (Rift r : rifts) {
            if (!r.interactable()) {
                continue;
            }
            float age = (now - r.createdNanos()) / 1_000_000_000f;
            // Expired rifts are only skipped here; snapshots() is where they get removed.
            if (age >= r.duration()) {
                continue;
            }
            Snapshot s = r.snapshot(age);
            if (s.openPhase() < CLICKABLE_OPEN_PHASE) {
                continue;
            }
            // right × up rebuilds the window normal from the orthonormal basis made in open().
            Vec3 n = r.right().cross(r.up());
            double denom = dir.dot(n);
            if (Math.abs(denom) < 1e-4) {
                continue; // ray parallel to the window plane
            }
            // Ray parameter along dir. It counts blocks, and compares to maxDistance as such, only
            // when dir has unit length.
            double t = r.center().subtract(origin).dot(n) / denom;
            // On equal distances the rift found first is kept.
            if (t < 0 || t > maxDistance || (best != null && t >= best.distance())) {
                continue;
            }
            Vec3 hit = origin.add(dir.scale(t)).subtract(r.center());
            double px = hit.dot(r.right()) / r.radius();
            double py = hit.dot(r.up()) / r.radius();
            // The hit area is 90% of the eased opening. At openPhase 0.6 the click disc spans 0.54
            // of the radius; at 1.0 it spans 0.9.
            double er = 0.90 * s.openPhase();
            if (px * px + py * py <= er * er) {
                best = new Pick(r.id(), t);
            }
        }
        return best;
    }

    public void open(
            UUID rootId,
            Identifier dimensionId,
            Vec3 center,
            Vec3 facing,
            Vec3 referenceUp,
            float radiusBlocks,
            float durationSeconds,
            boolean interactable) {
        // Syncing first means a dimension change clears the old rifts before the duplicate check.
        syncDimension(dimensionId);

        for (Rift rift : rifts) {
            // Reopening a tracked id is ignored, and the existing rift keeps its timing and shape.
            if (rift.id().equals(rootId))
                return;
        }

        if (rifts.size() >= MAX_TRACKED_RIFTS) {
            rifts.removeFirst();
        }

        // A zero-length facing falls back to +Z.
        Vec3 normal = facing.lengthSqr() > 1.0e-6 ? facing.normalize() : new Vec3(0.0, 0.0, 1.0);
        Vec3 up = referenceUp.normalize();
        // An up nearly parallel to the normal would give a degenerate cross product. A
        // near-vertical normal therefore gets +Z, any other normal gets +Y.
        if (Math.abs(normal.dot(up)) > 0.95)
            up = Math.abs(normal.y) > 0.95 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(0.0, 1.0, 0.0);
        // right is perpendicular to both up and normal. Recomputing up then makes the three an
        // orthonormal basis.
        Vec3 right = up.cross(normal).normalize();
        up = normal.cross(right).normalize();

        // MIN_DURATION_SECONDS is 0.825 + 0.3 + 0.9 + 1.2 = 3.225 s. This way the opening finishes
        // at 2.025 s, before the final CLOSE_SECONDS begin.
        float durationOut = Math.max(durationSeconds, MIN_DURATION_SECONDS);

        float seed = (float) (Math.random() * 97.0);
        // The radius is clamped to at least 0.25 blocks, which also keeps the division in
        // pickInteractable finite.
        rifts.add(new Rift(
                rootId,
                center,
                right,
                up,
                Math.max(radiusBlocks, 0.25f),
                durationOut,
                seed,
                System.nanoTime(),
                interactable));
    }

    /**
     * Starts closing a tracked rift: shortens its remaining time to
     * {@link #CLOSE_SECONDS} (but not below the minimum duration). Never
     * lengthens a rift; no-op if the rift isn't currently tracked.
     */
    public void close(UUID rootId) {
        long now = System.nanoTime();
        for (int idx = 0; idx < rifts.size(); idx++) {
            Rift r = rifts.get(idx);
            if (!r.id().equals(rootId)) {
                continue;
            }
            // Clamp total duration so only the close phase remains, then it expires naturally.
            float age = (now - r.createdNanos()) / 1_000_000_000f;
            // Example: a 10 s rift closed at age 1 s becomes max(2.2, 3.225) = 3.225 s. Closed at
            // 9.5 s, the result 10.7 is not shorter, so the rift is left alone.
            float newDuration = Math.max(age + CLOSE_SECONDS, MIN_DURATION_SECONDS);
            if (newDuration < r.duration()) {
                rifts.set(idx, r.withDuration(newDuration));
            }
            return;
        }
    }

    /**
     * This is the only place expired rifts are pruned.
     */
    public List<Snapshot> snapshots(Identifier dimensionId) {
        syncDimension(dimensionId);
        long now = System.nanoTime();
        List<Snapshot> out = new ArrayList<>(rifts.size());
        Iterator<Rift> it = rifts.iterator();
        while (it.hasNext()) {
            Rift rift = it.next();
            float time = (now - rift.createdNanos()) / 1_000_000_000f;
            if (time >= rift.duration()) {
                it.remove();
                continue;
            }
            out.add(rift.snapshot(time));
        }
        return out;
    }

    private void syncDimension(Identifier dimensionId) {
        // Any change of dimension, including to null, drops every tracked rift.
        if (currentDimension != null && !currentDimension.equals(dimensionId)) {
            rifts.clear();
        }
        currentDimension = dimensionId;
    }

    public record Snapshot(
            Vec3 center,
            Vec3 right,
            Vec3 up,
            float radius,
            float time,
            float seed,
            float crackPhase,
            float openPhase,
            float fade,
            float pinch,
            float coreRadius,
            float glow) {
        public boolean distorts() {
            return Math.abs(pinch) > 0.002f || coreRadius > 0.0f || glow > 0.01f;
        }
    }

    private record Rift(
            UUID id,
            Vec3 center,
            Vec3 right,
            Vec3 up,
            float radius,
            float duration,
            float seed,
            long createdNanos,
            // Whether the portal window can be picked by a mouse ray.
            boolean interactable) {
        private Rift withDuration(float newDuration) {
            return new Rift(id, center, right, up, radius, newDuration, seed, createdNanos, interactable);
        }

        private Snapshot snapshot(float time) {
            // Negative during the collapse and zero when it ends at 1.1 s.
            float closeProgress = time - COLLAPSE_SECONDS;
            float remaining = duration - time;

            /* The closing phase eases output to 0 over CLOSE_SECONDS, and a
               short FADE_SECONDS wash fades the rest at the very end. */
            float closeFade = Mth.clamp(remaining / CLOSE_SECONDS, 0f, 1f);
            // Smoothstep: 1 until CLOSE_SECONDS before the end, 0 at the end, and an input of 0.5
            // stays 0.5.
            closeFade = closeFade * closeFade * (3f - 2f * closeFade);
            // Stays 1 until the last 0.5 s, then falls linearly to 0.
            float fadeAmount = Mth.clamp(remaining / FADE_SECONDS, 0f, 1f);

            /* During the collapse the intensities ramp up; afterwards they
             * decay exponentially, and the closing phase scales them down. */
            float grow = Mth.clamp(time / COLLAPSE_SECONDS, 0f, 1f);
            // Continuous at the end of the collapse. There grow^2.2 reaches 1, and closeFade is
            // still 1 because duration is at least 3.225, so 0.1 + 0.9 = 1. After that it decays
            // toward RESIDUAL_PINCH.
            float pinch = closeProgress < 0f
                    ? (float) Math.pow(grow, 2.2)
                    : RESIDUAL_PINCH * closeFade
                    + (1f - RESIDUAL_PINCH) * (float) Math.exp(-closeProgress * 3.0);
            pinch *= fadeAmount;

            float coreRadius = CORE_RADIUS * (closeProgress < 0f ? (float) Math.pow(grow, 1.5) : 1f) * closeFade;

            // The exp term brings glow to 1 exactly as the collapse ends. At 0.9 s it is 0.37,
            // below 0.6·grow = 0.49. Afterwards glow decays, to 0.14 after 0.5 s.
            float vortexGlow = closeProgress < 0f
                    ? Math.max(0.6f * grow, (float) Math.exp(closeProgress * 5.0))
                    : (float) Math.exp(-closeProgress * 4.0);
            vortexGlow *= fadeAmount;

            /* The crack starts CRACK_START into the collapse; the opening
             * follows after OPEN_DELAY_SECONDS and is closed again by closeFade. */
            float crackAge = time - CRACK_START * COLLAPSE_SECONDS;
            float deformCrack = easeOut(Mth.clamp(crackAge / CRACK_SECONDS, 0f, 1f));
            float open = easeOut(Mth.clamp((crackAge - OPEN_DELAY_SECONDS) / OPEN_SECONDS, 0f, 1f));
            open *= closeFade;
            // Fade the crack out as the rift empties (remaining closes to 0).
            deformCrack *= Mth.clamp(remaining / (CLOSE_SECONDS * 0.6f), 0f, 1f);

            return new Snapshot(
                    center,
                    right,
                    up,
                    radius,
                    time,
                    seed,
                    deformCrack,
                    open,
                    fadeAmount,
                    pinch,
                    coreRadius,
                    vortexGlow);
        }

        /**
         * Cubic ease-out: 0 maps to 0, 0.5 to 0.875, 1 to 1.
         */
        private static float easeOut(float value) {
            float inv = 1f - value;
            return 1f - inv * inv * inv;
        }
    }
}
