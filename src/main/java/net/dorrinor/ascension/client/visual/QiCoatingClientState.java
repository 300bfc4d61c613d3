/*
 * Tracks, per player and coating channel, when client-visible Qi coatings started and stopped, so
 * renderers can scale and tint them by elapsed wall-clock time. Four static maps keyed by player
 * and channel hold the shared state. LIVE holds server-reported coatings from accept. ACTIVATIONS
 * and RELEASES hold local grow and shrink timings driven by trackActivation, and FOLIAGE holds
 * eased tint colours. growth, foliage and get read these maps, and activeMillis also creates an
 * activation when none matches. Every map is cleared on logout, and LIVE entries are re-resolved
 * against the registries when tags are resynced.
 */
package net.dorrinor.ascension.client.visual;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoating;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingDefinition;

import org.jspecify.annotations.Nullable;

/**
 * Client knowledge of when player Qi coatings started, so visuals can grow continuously from
 * activation.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class QiCoatingClientState {

    private static final Map<Key, Activation> ACTIVATIONS = new HashMap<>();
    private static final Map<Key, Release> RELEASES = new HashMap<>();
    /**
     * Server-reported coatings, with start times already converted from game ticks into
     * Util.getMillis() milliseconds.
     */
    private static final Map<Key, Live> LIVE = new HashMap<>();
    private static final Map<Key, Foliage> FOLIAGE = new HashMap<>();

    private QiCoatingClientState() {
    }

    /**
     * Resolves the id against the current level's registry access; a null id, a missing level or
     * an unresolved id removes the channel's live entry instead of storing one.
     */
    public static void accept(UUID playerId, QiCoatingChannel channel, @Nullable Identifier id, long startGameTime) {
        Minecraft minecraft = Minecraft.getInstance();
        QiCoating coating = id == null || minecraft.level == null
            ? null
            : QiCoating.byId(id, minecraft.level.registryAccess());
        Key key = new Key(playerId, channel);
        if (coating == null) {
            LIVE.remove(key);
            return;
        }

        // Back-dates the start by the elapsed game ticks at 50 ms each: gameTime 1000 and
        // startGameTime 980 give 20 ticks, so startMillis is now minus 1000; a start in the future
        // clamps to 0 ticks.
        long ticks = Math.max(0L, minecraft.level.getGameTime() - startGameTime);
        LIVE.put(key, new Live(coating, Util.getMillis() - ticks * 50L));
    }

    /**
     * Updates local prediction from the synced coating selection. A {@code null} selection ends the
     * activation and, for growing coatings, starts a shrinking release.
     */
    public static void trackActivation(UUID playerId, QiCoatingChannel channel, @Nullable QiCoating selected) {
        Key key = new Key(playerId, channel);
        long now = Util.getMillis();
        Activation active = ACTIVATIONS.get(key);
        // A cleared selection turns a growing activation into a release starting from its current
        // growth; otherwise a release that has fully shrunk to 0 is dropped, and foliage state
        // survives only while a release remains.
        if (selected == null) {
            ACTIVATIONS.remove(key);
            if (active != null && active.coating().grows()) {
                RELEASES.put(key, new Release(active.coating(), now, growth(active, now)));
            } else {
                Release release = RELEASES.get(key);
                if (release != null && shrinking(release, now) <= 0.0F) {
                    RELEASES.remove(key);
                }
            }
            if (!RELEASES.containsKey(key)) {
                FOLIAGE.remove(key);
            }
            return;
        }

        // Any new selection cancels the release; a changed coating takes its start from a matching
        // LIVE entry so growth continues from the server's time, else from now.
        Release release = RELEASES.remove(key);
        if (active == null || !active.coating().equals(selected)) {
            Live live = LIVE.get(key);
            long start = live != null && live.coating().equals(selected) ? live.startMillis() : now;
            // Re-selecting a coating mid-shrink resumes at its shrunken size: with growMillis 2000
            // and 0.25 left, start is now minus 500, so growth returns 0.25 again.
            if (release != null && release.coating().equals(selected)) {
                start = now - (long) (shrinking(release, now) * selected.growMillis());
            }
            ACTIVATIONS.put(key, new Activation(selected, start));
        }
    }

    /**
     * Returns milliseconds since this coating's activation on its channel began; a missing or
     * different activation is replaced by one starting now, so the first call returns 0 and starts
     * the clock.
     */
    public static long activeMillis(UUID playerId, QiCoating coating) {
        Activation state = ACTIVATIONS.compute(new Key(playerId, QiCoatingChannel.of(coating)), (key, previous) -> {
            if (previous != null && previous.coating().equals(coating)) {
                return previous;
            }
            return new Activation(coating, Util.getMillis());
        });
        return Util.getMillis() - state.startMillis();
    }

    /**
     * Returns a 0-1 scale for coatings whose external volume grows over time.
     */
    public static float growth(UUID playerId, QiCoating coating) {
        if (!coating.grows()) {
            return 1.0F;
        }
        long now = Util.getMillis();
        Release release = RELEASES.get(new Key(playerId, QiCoatingChannel.of(coating)));
        // A release for this same coating takes precedence over the activation, so a shrinking
        // volume is not reset by the growth ramp.
        if (release != null && release.coating().equals(coating)) {
            return shrinking(release, now);
        }
        // Linear ramp: 1000 ms active with growMillis 2000 gives 0.5, reaching 1 at 2000 ms.
        return Mth.clamp(activeMillis(playerId, coating) / (float) coating.growMillis(), 0.0F, 1.0F);
    }

    private static float growth(Activation activation, long now) {
        return Mth.clamp((now - activation.startMillis()) / (float) activation.coating().growMillis(), 0.0F, 1.0F);
    }

    /**
     * Counts down at the growth rate from the size at release: fromGrowth 0.8, growMillis 2000 and
     * 400 ms later give 0.6, reaching 0 after 1600 ms.
     */
    private static float shrinking(Release release, long now) {
        return Mth.clamp(release.fromGrowth() - (now - release.startMillis()) / (float) release.coating().growMillis(),
            0.0F, 1.0F);
    }

    /**
     * Foliage tinting uses its own time constant, easing toward the local biome colour, or keeps
     * the first colour when the definition locks it.
     */
    public static int foliage(UUID playerId, QiCoating coating, int biomeColor) {
        QiCoatingDefinition definition = coating.definition();
        // With no easing time and no lock, the biome colour passes straight through and no foliage
        // state is kept.
        if (definition.foliageMillis() <= 0 && !definition.foliageLocked()) {
            return biomeColor;
        }
        Key key = new Key(playerId, QiCoatingChannel.of(coating));
        long now = Util.getMillis();
        Activation active = ACTIVATIONS.get(key);
        long activeStart = active == null ? Long.MIN_VALUE : active.startMillis();
        Foliage state = FOLIAGE.get(key);
        // State restarts, returning the biome colour, when none exists, the coating changed, or a
        // current activation began at a different time; Long.MIN_VALUE marks no activation, so
        // state kept during a release survives while no activation exists.
        if (state == null || !state.coating.equals(coating) || (active != null && state.startMillis != activeStart)) {
            state = new Foliage(coating, activeStart, biomeColor, now);
            FOLIAGE.put(key, state);
            return biomeColor;
        }
        if (definition.foliageLocked()) {
            return state.color();
        }

        // Frame-rate-independent exponential easing: after foliageMillis has elapsed, smoothing is
        // 1 minus e^-3, about 0.95, so each channel closes about 95% of the gap to the biome
        // colour.
        float smoothing = 1.0F - (float) Math.exp(-3.0 * (now - state.lastMillis) / definition.foliageMillis());
        state.lastMillis = now;
        state.red += (ARGB.red(biomeColor) - state.red) * smoothing;
        state.green += (ARGB.green(biomeColor) - state.green) * smoothing;
        state.blue += (ARGB.blue(biomeColor) - state.blue) * smoothing;
        return state.color();
    }

    /**
     * Returns a live coating immediately, or one still visibly shrinking after its activation ends.
     */
    public static @Nullable QiCoating get(UUID playerId, QiCoatingChannel channel) {
        if (playerId == null) {
            return null;
        }
        QiCoating live = live(playerId, channel);
        if (live != null) {
            return live;
        }
        // Without a live coating, a release still above zero growth keeps the coating visible
        // while it shrinks.
        Release release = RELEASES.get(new Key(playerId, channel));
        return release != null && shrinking(release, Util.getMillis()) > 0.0F ? release.coating() : null;
    }

    public static @Nullable QiCoating live(UUID playerId, QiCoatingChannel channel) {
        if (playerId == null) {
            return null;
        }
        Live live = LIVE.get(new Key(playerId, channel));
        return live == null ? null : live.coating();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Server selections and timestamps belong to the world being left.
        LIVE.clear();
        ACTIVATIONS.clear();
        RELEASES.clear();
        FOLIAGE.clear();
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent.ClientPacketReceived event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Rebind live coatings to the current registry contents, keeping their start times.
        LIVE.replaceAll((key, live) -> {
            // Entries whose id no longer resolves keep their previous coating object.
            QiCoating resolved = QiCoating.byId(live.coating().id(), level.registryAccess());
            return resolved == null ? live : new Live(resolved, live.startMillis());
        });
    }

    private record Key(UUID playerId, QiCoatingChannel channel) {
    }

    private record Live(QiCoating coating, long startMillis) {
    }

    private record Activation(QiCoating coating, long startMillis) {
    }

    /**
     * Mutable eased tint; channels are floats so small per-frame steps accumulate instead of
     * rounding away, and color() rounds them back into an opaque ARGB value.
     */
    private static final class Foliage {
        private final QiCoating coating;
        /**
         * Activation start this tint belongs to; a different activation start makes foliage()
         * rebuild the state.
         */
        private final long startMillis;
        private float red;
        private float green;
        private float blue;
        private long lastMillis;

        private Foliage(QiCoating coating, long startMillis, int color, long now) {
            this.coating = coating;
            this.startMillis = startMillis;
            this.red = ARGB.red(color);
            this.green = ARGB.green(color);
            this.blue = ARGB.blue(color);
            this.lastMillis = now;
        }

        private int color() {
            return ARGB.color(255, Math.round(red), Math.round(green), Math.round(blue));
        }
    }

    private record Release(QiCoating coating, long startMillis, float fromGrowth) {
    }
}
