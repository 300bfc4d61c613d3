package net.dorrinor.ascension.impl.core.innerworld;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * The entropy new inner-world plots are generated from: a random seed value
 * plus themes rolled fresh on each call, weighted by the player's realm
 * progress on each of their paths.
 */
public final class InnerWorldSeed {

    /** Drop paths whose share is below this (the strongest path is always
     *  kept regardless). */
    public static final double MIN_PATH_SHARE = 0.10;

    private InnerWorldSeed() {}

    /** The per-player generation recipe: a seed value + the rolled themes. */
    public static final class Seed {
        /**
         * The value mixes ThreadLocalRandom with UUID bits, so it differs per call. The theme
         * roll, however, is fully reproducible from this value.
         */
        public long value;
        public java.util.List<ThemeRef> themes = new java.util.ArrayList<>();
    }

    /** One rolled theme: which {@code ascension:inner_world_profile} and
     *  which of its variants, with its weight. */
    public static final class ThemeRef {
        /**
         * The profile's registry key as a string. variant indexes profile.variants(), so
         * reordering a profile's variants changes which one a stored ref points to.
         */
        public String profile = "";  // registered profile id
        public int variant;
        public double weight;
    }

    /**
     * Roll a fresh recipe for this player: paths weighted by (major realm,
     * minor progress within it), paths below {@link #MIN_PATH_SHARE} dropped
     * except the strongest, then a pool of 3-5 themes: the highest-weight
     * theme as the core, the others a weighted draw. null = no source/paths.
     */
    public static Seed create(ServerPlayer player) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        if (source == null) return null;

        Map<Identifier, Double> raw = new LinkedHashMap<>();
        double total = 0;
        for (Identifier path : AscensionOriginSourceHelper.getPaths(source)) {
            PathInstance<?> instance = AscensionOriginSourceHelper.getPathInstance(source, path);
            if (instance == null) continue;
            // Strength = major realm + 1, plus minor progress as the fraction
            // toward the next major realm.
            int major = instance.getCurrentMajorRealm();
            int minor = instance.getCurrentMinorRealm();
            // The max(1, ...) guard prevents division by zero, and the fraction is capped at 1.
            // Example: major 2, minor 3, max minor 8 gives 3 + 3/9 = 3.33.
            int maxMinor = Math.max(1, instance.getMaxMinorRealm(major) + 1);
            double power = (major + 1) + Math.min(1.0, (double) minor / maxMinor);
            raw.put(path, power);
            total += power;
        }
        if (raw.isEmpty()) return null;

        // Keep the strongest path always, drop the rest only if they're below the floor.
        Identifier strongest = null;
        for (Map.Entry<Identifier, Double> e : raw.entrySet())
            if (strongest == null || e.getValue() > raw.get(strongest)) strongest = e.getKey();
        final Identifier keep = strongest;
        final double fullTotal = total;
        // Shares are measured against the total before any removal. Example: powers 5, 4 and 0.8
        // (total 9.8) drop the 0.8 path, since its share is 0.082.
        raw.entrySet().removeIf(e -> !e.getKey().equals(keep)
            && e.getValue() / fullTotal < MIN_PATH_SHARE);
        // Renormalise over what survived.
        double kept = 0;
        for (double v : raw.values()) kept += v;

        RegistryAccess access = player.level().getServer().registryAccess();
        List<ThemeRef> pool = new java.util.ArrayList<>();
        final double keptTotal = kept;
        // Each profile for a kept path gets that path's full share times its multiplier. Two
        // profiles for one path therefore double its weight.
        access.lookupOrThrow(InnerWorldProfiles.REGISTRY).listElements().forEach(holder -> {
            InnerWorldProfile profile = holder.value();
            Double weight = raw.get(profile.path());
            if (weight == null || profile.variants().isEmpty()) return;
            double themeWeight = weight / keptTotal * profile.weightMultiplier();
            // Spread the theme's weight over its variants by variant weight.
            double variantSum = 0;
            // The 0.0001 floor keeps zero or negative variant weights in the pool and variantSum
            // above zero.
            for (InnerWorldProfile.Variant v : profile.variants()) variantSum += Math.max(0.0001, v.weight());
            for (int i = 0; i < profile.variants().size(); i++) {
                ThemeRef t = new ThemeRef();
                t.profile = holder.key().identifier().toString();
                t.variant = i;
                t.weight  = themeWeight * Math.max(0.0001, profile.variants().get(i).weight()) / variantSum;
                pool.add(t);
            }
        });
        Seed seed = new Seed();
        seed.value = ThreadLocalRandom.current().nextLong() ^ player.getUUID().getLeastSignificantBits();
        // If no profile matches a kept path, the seed is non-null with no themes.
        if (pool.isEmpty()) return seed;

        // Roll the pool deterministically from the seed: 3-5 themes, the
        // highest-weight one forced in as the core, the rest a weighted draw.
        SplittableRandom rng = new SplittableRandom(seed.value);
        // nextInt(3) is 0..2, so 3..5 themes are wanted, but never more than the pool holds.
        int wanted = Math.min(3 + rng.nextInt(3), pool.size()); // 3-5, capped by what exists
        ThemeRef core = pool.get(0);
        // The strict > means ties keep the earliest ref in the pool.
        for (ThemeRef t : pool) if (t.weight > core.weight) core = t;
        seed.themes.add(core);
        pool.remove(core);
        while (seed.themes.size() < wanted && !pool.isEmpty()) {
            double sum = 0;
            for (ThemeRef t : pool) sum += t.weight;
            double pick = rng.nextDouble() * sum;
            // Defaults to the last entry in case floating-point rounding leaves pick above zero
            // after the loop.
            ThemeRef chosen = pool.get(pool.size() - 1);
            for (ThemeRef t : pool) { pick -= t.weight; if (pick <= 0) { chosen = t; break; } }
            seed.themes.add(chosen);
            pool.remove(chosen);
        }
        return seed;
    }
}
