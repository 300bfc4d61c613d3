package net.dorrinor.ascension.impl.core.innerworld;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.dorrinor.ascension.configuration.mobs.MobConfiguration;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobConfigurationHolder;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobSpawnHelper;

/**
 * Picks an individual mob's realm inside a region's realm range and stores it
 * as a configuration instance through the {@code rarity} modification pool.
 */
public final class InnerWorldMobRealms {
    private InnerWorldMobRealms() {
    }

    private static final Identifier RARITY_POOL = Identifier.fromNamespaceAndPath("ascension", "rarity");

    /**
     * Instances this mob at a realm inside {@code [minRealm, maxRealm]}.
     * Does nothing for mobs without a configuration.
     */
    public static void assign(Mob mob, int minRealm, int maxRealm, RandomSource random) {
        if (!MobSpawnHelper.hasConfig(mob)) return;

        MobConfiguration config = MobSpawnHelper.getConfig(mob);
        // Uniform over minRealm..maxRealm inclusive; a range of 2..4 draws nextInt(3), giving 2, 3
        // or 4. When maxRealm is below minRealm the bound clamps to 1 and the result is minRealm.
        int realm = minRealm + random.nextInt(Math.max(1, maxRealm - minRealm + 1));

        // Map the rolled realm onto a rarity tier.
        String rarity = realm <= 0 ? "normal" : realm == 1 ? "elite" : "ancient";

        // The rarity string is passed keyed by the rarity pool id, and the generated instance
        // replaces the holder's current one.
        MobSpawnHelper.getConfigHolder(mob)
                .setMobConfigurationInstance(MobSpawnHelper.generateInstance(config, mob, random, Map.of(RARITY_POOL, rarity)));
    }

    /**
     * Applies the configuration to the entity now, and to its source if it
     * has one.
     */
    public static void applyNow(Mob mob) {
        if (!MobSpawnHelper.hasConfigHolder(mob)) return;

        MobConfigurationHolder holder = MobSpawnHelper.getConfigHolder(mob);
        holder.applyConfigurationToEntity();
        // The source step runs only when the holder has a source; the entity step always runs.
        if (holder.getSource() != null) {
            holder.applyConfigurationToSource();
        }
    }
}
