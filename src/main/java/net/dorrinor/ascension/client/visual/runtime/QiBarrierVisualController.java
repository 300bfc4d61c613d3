package net.dorrinor.ascension.client.visual.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;
import net.dorrinor.ascension.client.renderer.QiParticle;

import org.joml.Vector3f;

/**
 * Frontend for the {@code qi_barrier} technique.
 *
 * <ol>
 *   <li><b>Forming</b> — for the first {@value #FORM}ms of a barrier's life
 *       specks converge from scattered starts onto a rounded body around the
 *       owner, and the shimmer film ({@link #film}) fades in.
 *   <li><b>Rollback flash</b> — when the progress drops, the film flashes
 *       for {@value #FLASH_MILLIS}ms.
 *   <li><b>Ending</b> — on removal the film fades out while the specks fly
 *       outward and fade: a wide burst if the barrier was broken, a short
 *       dissolve otherwise.
 * </ol>
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class QiBarrierVisualController implements RuntimeVisualController {
    public static final Identifier ID = AscensionCraft.prefix("qi_barrier");

    // Half extents of the rounded body the specks gather on.
    private static final float BODY_RADIUS = 0.4f;
    private static final float BODY_HALF_HEIGHT = 1.0f;

    /**
     * Forming length in ms. film() and render() both measure it from the client-side spawn time.
     */
    private static final long FORM = 1800L;

    /**
     * The film stays invisible for the first 30% of forming (540 ms), then fades in. At 1170 ms, t
     * is 0.65 and fade is 0.5.
     */
    private static final float FADE_FROM = 0.3f;

    private static final int FORM_SPECKS = 40;
    /**
     * Start distances of the specks beyond the body surface, in blocks.
     */
    private static final float FORM_START_MIN = 0.5f;
    private static final float FORM_START_MAX = 1.1f;

    private static final long FLASH_MILLIS = 250L; // shimmer-film flash after a progress drop

    /**
     * Applies to the film only; burst specks last BURST_MILLIS.
     */
    private static final long BURST_FLASH_MILLIS = 200L; // film fade-out of a broken barrier
    private static final int BURST_SPECKS = 60;
    private static final float BURST_DRIFT = 1.2f; // outward scatter distance (blocks)
    private static final long BURST_MILLIS = 900L;

    /**
     * Dissolve specks last DRIFT_MILLIS, which is longer than this film fade.
     */
    private static final long DISSOLVE_MILLIS = 700L;  // film fade-out of a barrier that was not broken

    private static final int DISSOLVE_SPECKS = 30;
    private static final float DISSOLVE_DRIFT = 0.5f;

    private static final long DRIFT_MILLIS = 1200L;

    // Pale cyan tints picked at random for the specks.
    private static final int[] SPECK_COLORS = {0xFFBFF4FF, 0xFF8FE3F5, 0xFFE6FBFF};
    /**
     * Half-size in blocks. It is scaled per speck and shrinks to half by the end of the speck's
     * motion.
     */
    private static final float SPECK_HALF = 0.025f;
    private static final float SPECK_GLOW = 0.10f;

    // Height offset of the body centre when the owner isn't loaded.
    private static final double FALLBACK_MIDDLE = 0.9;

    /**
     * Game ticks of slack before expiresAt that still count as a natural end.
     */
    private static final long EARLY_TICKS = 2L;

    /**
     * Keyed by runtime id, so several entries may share one owner.
     */
    private static final Map<UUID, Live> LIVE = new HashMap<>();
    private static final List<Ending> ENDINGS = new ArrayList<>();

    /* ------------------------------------------------------------------ */
    /* Defaults + the world-film API                                       */
    /* ------------------------------------------------------------------ */

    public static void registerDefault() {
        ClientRuntimeVisuals.register(ID, new QiBarrierVisualController());
    }

    /**
     * Packed ARGB colour of the shimmer film: alpha follows the fade, and a
     * flash drains the blue channel.
     */
    public record Film(int color) {
        /**
         * Red and green stay 255, and a colorMix of 1 drains blue to 0. Example: fade 0.5 gives
         * alpha round(127.5) = 128.
         */
        private static Film of(float fade, float colorMix) {
            int alpha = Math.round(Math.clamp(fade, 0f, 1f) * 255f);
            int red = 255;
            int green = 255;
            int blue = Math.round((1f - Math.clamp(colorMix, 0f, 1f)) * 255f);
            return new Film(ARGB.color(alpha, red, green, blue));
        }
    }

    /** The shimmer film for {@code playerId}, or {@code null} if no barrier shows. */
    public static Film film(UUID playerId) {
        long now = Util.getMillis();
        // A live barrier answers first, using the first match in HashMap order. Endings are
        // consulted only when the owner has no live barrier.
        for (Live live : LIVE.values()) {
            if (!playerId.equals(live.ownerId)) {
                continue;
            }
            float t = Math.clamp((now - live.spawnMillis) / (float) FORM, 0f, 1f);
            float fade = Math.clamp((t - FADE_FROM) / (1f - FADE_FROM), 0f, 1f); // invisible early in forming
            // Linear from 1 at the drop down to 0 after 250 ms. The Long.MIN_VALUE / 2 start value
            // keeps now - flashMillis from overflowing and yields 0.
            float flash = Math.clamp(1f - (now - live.flashMillis) / (float) FLASH_MILLIS, 0f, 1f);
            // While the film is still invisible in forming, this returns null even if an ending
            // exists for the same owner.
            return fade > 0f ? Film.of(fade, flash) : null;
        }
        for (Ending ending : ENDINGS) {
            if (!playerId.equals(ending.ownerId)) {
                continue;
            }
            long elapsed = now - ending.startMillis;
            float dur = ending.broken ? BURST_FLASH_MILLIS : DISSOLVE_MILLIS;
            // dur is a float, so this divides in floating point.
            float fade = 1f - Math.clamp(elapsed / dur, 0f, 1f);
            if (fade > 0f) {
                // colorMix follows fade, so blue is drained at the start and comes back as the
                // film fades.
                return Film.of(fade, ending.broken ? fade : 0f); // a broken barrier also flashes
            }
        }
        return null;
    }

    /* ------------------------------------------------------------------ */
    /* RuntimeVisualController — forming / rollback / ending               */
    /* ------------------------------------------------------------------ */

    @Override
    public void onSpawn(RuntimeVisualState state) {
        // Uses the client clock, so forming starts from whenever the spawn arrives here.
        LIVE.put(state.runtimeId(), new Live(state.ownerId(), Util.getMillis(), state.progress()));
    }

    @Override
    public void onUpdate(RuntimeVisualState previous, RuntimeVisualState current) {
        // An update with no prior spawn starts forming from now.
        Live live = LIVE.computeIfAbsent(current.runtimeId(),
                id -> new Live(current.ownerId(), Util.getMillis(), current.progress()));
        // The tolerance keeps float noise from triggering a flash.
        if (current.progress() < live.progress - 1.0e-4f) {
            live.flashMillis = Util.getMillis(); // progress dropped
        }
        live.progress = current.progress();
    }

    @Override
    public void onRemove(RuntimeVisualState state) {
        // Dropped before the level check, so a removal without a level leaves no ending.
        LIVE.remove(state.runtimeId());
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Removed more than EARLY_TICKS before its set expiry → broken (burst);
        // otherwise (or with no expiry set) it dissolves.
        boolean expired = state.expiresAt() > 0L
                && minecraft.level.getGameTime() < state.expiresAt() - EARLY_TICKS;
        // Example: with expiresAt 1000, removal at game time 997 ends as a burst, and at 998 or
        // later as a dissolve. The centre is captured now, so ending specks stay put while the
        // owner moves.
        ENDINGS.add(new Ending(state.ownerId(), expired, Util.getMillis(),
                middle(state, ClientRuntimeVisuals.partialTick()), state.seed()));
    }

    @Override
    public void render(RuntimeVisualState state, RenderLevelStageEvent.AfterTranslucentFeatures event) {
        Minecraft minecraft = Minecraft.getInstance();
        Live live = LIVE.get(state.runtimeId());
        if (minecraft.level == null || live == null) {
            return;
        }
        // Specks appear only during forming; after that, only film() shows the barrier.
        float t = Math.clamp((Util.getMillis() - live.spawnMillis) / (float) FORM, 0f, 1f);
        if (t >= 1.0f) {
            return; // formed — no specks until the barrier ends
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        Vector3f middle = middle(state, ClientRuntimeVisuals.partialTick()).subtract(camera).toVector3f();
        QiParticle.drawOrDefer(poseStack, formingSpecks(middle, t, state.seed()), SPECK_GLOW); // specks converge as it forms
    }

    /* ------------------------------------------------------------------ */
    /* Ending particle drift                                               */
    /* ------------------------------------------------------------------ */

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentFeatures event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level, pending endings are dropped.
        if (minecraft.level == null) {
            ENDINGS.clear();
            return;
        }
        if (ENDINGS.isEmpty()) {
            return;
        }
        long now = Util.getMillis();
        Vec3 camera = minecraft.gameRenderer.getMainCamera().position();
        PoseStack poseStack = event.getPoseStack();
        List<QiParticle.Speck> specks = new ArrayList<>();
        Iterator<Ending> it = ENDINGS.iterator();
        while (it.hasNext()) {
            Ending ending = it.next();
            long elapsed = now - ending.startMillis;
            long dur = ending.broken ? BURST_MILLIS : DRIFT_MILLIS;
            // Each ending is removed once past its own speck duration: 900 ms for a burst, 1200 ms
            // for a dissolve.
            if (elapsed > dur) {
                it.remove();
                continue;
            }
            Vector3f middle = ending.middle.subtract(camera).toVector3f();
            if (ending.broken) {
                leavingSpecks(middle, ending.seed, elapsed / (float) BURST_MILLIS, BURST_SPECKS, BURST_DRIFT, specks);
            } else {
                leavingSpecks(middle, ending.seed, elapsed / (float) DRIFT_MILLIS, DISSOLVE_SPECKS,
                        DISSOLVE_DRIFT, specks);
            }
        }
        QiParticle.drawOrDefer(poseStack, specks, SPECK_GLOW);
    }

    /**
     * {@code FORM_SPECKS} specks start at random distances outside the body and
     * converge onto its surface, each within its own time window of the forming.
     */
    private static List<QiParticle.Speck> formingSpecks(Vector3f middle, float t, long seed) {
        List<QiParticle.Speck> out = new ArrayList<>();
        // Seeded from the state, so every frame rebuilds the same specks and only t moves them.
        RandomSource rand = RandomSource.create(seed);
        // Every speck draws its random values even when hidden, so the sequence stays stable per seed.
        for (int rank = 0; rank < FORM_SPECKS; rank++) {
            Vector3f dir = randomDirection(rand);
            float start = Mth.lerp(rand.nextFloat(), FORM_START_MIN, FORM_START_MAX);
            float a0 = QiParticle.arrival(rank, FORM_SPECKS);   // arrival staggered by rank
            float r0 = QiParticle.departure(a0, rand.nextFloat());
            float life = a0 - r0;
            int color = SPECK_COLORS[rand.nextInt(SPECK_COLORS.length)];
            float half = SPECK_HALF * QiParticle.sizeScale(rand.nextFloat());
            if (t < r0 || t > a0) {
                continue;
            }
            // u runs from 0 to 1 across this speck's own window, from r0 to a0.
            float u = (t - r0) / life;
            float distance = start * (1f - QiParticle.gather(u));
            Vector3f pos = roundBody(middle, dir, distance);
            // Size shrinks to half, and alpha ramps in over the first 20% of the window: u of 0.1
            // gives alpha 0.5.
            out.add(new QiParticle.Speck(pos.x, pos.y, pos.z, half * (1f - 0.5f * u), color, Math.min(1f, u / 0.2f)));
        }
        return out;
    }

    /**
     * The body specks fly outward and fade (a burst when {@code drift} is
     * large, a quick dissolve when small). t in [0,1].
     */
    private static void leavingSpecks(Vector3f middle, long seed, float t, int count, float drift,
                                      List<QiParticle.Speck> out) {
        if (t >= 1f) {
            return;
        }
        RandomSource rand = RandomSource.create(seed);
        // Seeded per ending, so each frame reproduces the same specks.
        for (int slot = 0; slot < count; slot++) {
            Vector3f dir = randomDirection(rand);
            // 60–100% of drift: 0.72–1.2 blocks for a burst, 0.3–0.5 for a dissolve.
            float spread = drift * (0.6f + rand.nextFloat() * 0.4f);
            int color = SPECK_COLORS[rand.nextInt(SPECK_COLORS.length)];
            float half = SPECK_HALF * QiParticle.sizeScale(rand.nextFloat());
            float distance = spread * QiParticle.scatter(t);
            Vector3f pos = roundBody(middle, dir, distance);
            // Alpha falls linearly from 1 to 0 while the size halves.
            out.add(new QiParticle.Speck(pos.x, pos.y, pos.z, half * (1f - 0.5f * t), color, 1f - t));
        }
    }

    /**
     * A point {@code distance} blocks outside the rounded body along {@code dir}.
     */
    private static Vector3f roundBody(Vector3f middle, Vector3f dir, float distance) {
        // distance widens each half extent, so the offset scales per axis. Straight up with
        // distance 0.5 lands 1.5 above middle; straight sideways lands 0.9 out.
        return new Vector3f(
                middle.x + dir.x * (BODY_RADIUS + distance),
                middle.y + dir.y * (BODY_HALF_HEIGHT + distance),
                middle.z + dir.z * (BODY_RADIUS + distance));
    }

    /** A uniformly random unit direction. */
    private static Vector3f randomDirection(RandomSource rand) {
        // A uniform height combined with a uniform angle gives a uniform point on the unit sphere.
        float y = rand.nextFloat() * 2f - 1f;
        float theta = rand.nextFloat() * Mth.TWO_PI;
        float ring = Mth.sqrt(1f - y * y);
        return new Vector3f(Mth.cos(theta) * ring, y, Mth.sin(theta) * ring);
    }

    /**
     * The owner's interpolated position plus half its bounding-box height. Falls back to the state
     * position plus FALLBACK_MIDDLE when the owner is not loaded.
     */
    private static Vec3 middle(RuntimeVisualState state, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        Player owner = state.ownerId() == null || minecraft.level == null
                ? null
                : minecraft.level.getPlayerByUUID(state.ownerId());
        if (owner == null) {
            return state.position().add(0, FALLBACK_MIDDLE, 0);
        }
        return ClientRuntimeVisuals.interpolatedPosition(owner, partialTick)
                .add(0, owner.getBbHeight() * 0.5, 0);
    }

    /**
     * Mutable per-barrier state. The spawn time is fixed; progress and flash time are updated by
     * onUpdate.
     */
    private static final class Live {
        private final UUID ownerId;
        private final long spawnMillis;
        // Far in the past, so no flash shows until the first progress drop.
        private long flashMillis = Long.MIN_VALUE / 2;
        private float progress;

        private Live(UUID ownerId, long spawnMillis, float progress) {
            this.ownerId = ownerId;
            this.spawnMillis = spawnMillis;
            this.progress = progress;
        }
    }

    /**
     * Snapshot of a removed barrier; broken selects the burst over the dissolve.
     */
    private record Ending(UUID ownerId, boolean broken, long startMillis, Vec3 middle, long seed) {
    }
}
