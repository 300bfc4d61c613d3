package net.dorrinor.ascension.impl.core.innerworld;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.herbs.HerbDefinition;
import net.dorrinor.ascension.common.herbs.ModHerbs;

/**
 * Places wild herbs in seeded inner-world plots.
 *
 * <p>Herbs are stamped per chunk through {@link #populateChunk}, at the sites
 * the plot's {@link SeededWorld} picks. Every {@link #REGROW_INTERVAL_TICKS}
 * the same sites around players inside the inner world are re-seeded with
 * fresh plants through {@link InnerWorldHerbPlacer}.
 *
 * <p>Every skipped site is counted and the counters are logged every 25
 * populated chunks.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldHerbs {
    private InnerWorldHerbs() {
    }

    /**
     * Skip accounting.
     * <p>
     * Indices: 0 candidate sites seen, 1 herb id not in the registry, 2 cell
     * occupied or unreplaceable, 3 canWildSurviveOn failed, 4
     * canSpawnIgnoringQi failed, 5 inner-world qi requirement not met, 6
     * placer refused, 7 placed.
     */
    private static final int[] STATS = new int[8];

    /**
     * Counts populated chunks since the last stats line and resets at 25. Neither this nor STATS
     * is ever cleared otherwise, so the logged figures are running totals since class load.
     */
    private static int chunksSinceLog;

    /**
     * Re-stamp cadence, in server ticks.
     */
    private static final int REGROW_INTERVAL_TICKS = 6000;
    /**
     * Half-side of the square refreshed per player.
     */
    private static final int REGROW_RADIUS = 48;

    /**
     * Visits all 256 columns of one chunk. Columns without a seeded site return in tryPlace before
     * any counter moves.
     */
    static void populateChunk(ServerLevel level, SeededWorld world, InnerWorldPlots.Plot plot,
                              int chunkX, int chunkZ, int centerX, int centerZ) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = chunkX * 16 + x;
                int wz = chunkZ * 16 + z;
                // sites are looked up in coordinates relative to the plot centre
                tryPlace(level, world, plot, wx, wz, wx - centerX, wz - centerZ, false);
            }
        }
        if (++chunksSinceLog >= 25) {
            chunksSinceLog = 0;
            AscensionCraft.LOGGER.info("[InnerWorldHerbs] sites={} unknownHerb={} occupied={} support={} spawnRule={} qi={} placeFailed={} placed={}",
                STATS[0], STATS[1], STATS[2], STATS[3], STATS[4], STATS[5], STATS[6], STATS[7]);
        }
    }

    /**
     * Replants empty herb sites around the players in the inner world.
     * <p>
     * Only loaded columns within {@link #REGROW_RADIUS} of each player on a
     * seeded plot are checked; the seeded world decides which of them hold a
     * herb site.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        // Runs on one tick in every 6000, which is five minutes at 20 ticks per second. Tick 0
        // also qualifies.
        if (event.getServer().getTickCount() % REGROW_INTERVAL_TICKS != 0) return;

        ServerLevel level = event.getServer().getLevel(InnerWorld.DIMENSION);
        if (level == null) return;

        for (ServerPlayer player : level.players()) {
            InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
            if (plot == null || plot.generatorVersion < 1 || plot.seed == null) continue;

            SeededWorld world = InnerWorldGrowth.seededFor(event.getServer(), plot);
            BlockPos center = InnerWorld.plotCenter(plot.index);

            int minX = player.blockPosition().getX() - REGROW_RADIUS;
            int maxX = player.blockPosition().getX() + REGROW_RADIUS;
            int minZ = player.blockPosition().getZ() - REGROW_RADIUS;
            int maxZ = player.blockPosition().getZ() + REGROW_RADIUS;

            // Each player's square is 2 * 48 + 1 = 97 columns a side, 9409 columns in all. Where
            // two players' squares overlap, the shared columns are visited twice.
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Only the column's chunk matters here, and 120 just needs to lie inside the
                    // build height. Skipping unloaded columns keeps the heightmap lookup from
                    // touching unloaded chunks.
                    if (!level.isLoaded(new BlockPos(x, 120, z))) continue;
                    tryPlace(level, world, plot, x, z, x - center.getX(), z - center.getZ(), true);
                }
            }
        }
    }

    /**
     * Checks the herb's qi requirements against the site's qi. The site's
     * capacity and affinity are scaled by the plot tier, while the
     * requirements are not.
     */
    private static boolean meetsInnerWorldQi(HerbDefinition herb, SeededWorld.HerbSite site, InnerWorldPlots.Plot plot) {
        // Tier 0 gives 1.0, tier 1 gives 1.5 and tier 2 gives 2.0. A site capacity of 4 on a
        // tier-2 plot counts as 8.
        double tierScale = 1.0 + plot.tier * 0.5;
        InnerWorldProfile.Qi qi = site.variant().qi();

        if (!herb.qiProfile().capacity().meetsMinimum(qi.capacity() * tierScale)) return false;

        // Every affinity the herb lists must pass. Only the aspect that matches the site's path
        // gets the scaled affinity; every other aspect is checked against 0.
        for (var entry : herb.qiProfile().affinities().entrySet()) {
            double have = 0.0;
            Identifier aspect = site.path();
            // Matches on the full id or on the last path segment alone, so "elemental/life" and
            // "life" match across namespaces.
            if (aspect != null && (aspect.equals(entry.getKey()) || lastSegment(aspect).equals(lastSegment(entry.getKey()))))
                have = qi.affinity() * tierScale;
            if (!entry.getValue().meetsMinimum(have)) return false;
        }
        return true;
    }

    /**
     * "a/b/c" gives "c". A path with no slash is returned whole.
     */
    private static String lastSegment(Identifier id) {
        String path = id.getPath();
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Checks run in a fixed order, and the first failure bumps its STATS slot and stops. lx/lz are
     * plot-relative coordinates; wx/wz are world coordinates.
     */
    private static void tryPlace(ServerLevel level, SeededWorld world, InnerWorldPlots.Plot plot,
                                 int wx, int wz, int lx, int lz, boolean regrow) {
        SeededWorld.HerbSite site = world.herbAt(lx, lz);
        if (site == null) return;
        STATS[0]++;

        HerbDefinition herb = ModHerbs.get(site.spawn().herb());
        if (herb == null) {
            STATS[1]++;
            return;
        }

        // This is the first cell above the top motion-blocking block, ignoring leaves, so herbs
        // land on the ground under tree canopies.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, wx, wz);
        BlockPos pos = new BlockPos(wx, y, wz);

        BlockState current = level.getBlockState(pos);
        if (!current.isAir() && !current.canBeReplaced()) {
            STATS[2]++;
            return;
        }

        BlockState support = level.getBlockState(pos.below());
        if (!herb.canWildSurviveOn(support)) {
            STATS[3]++;
            return;
        }

        // Seeded per site, so a site rolls the same spawn check and tiers each time it is
        // populated.
        RandomSource random = RandomSource.create(world.herbRollSeed(lx, lz));
        if (!herb.canSpawnIgnoringQi(level, pos, random)) {
            STATS[4]++;
            return;
        }
        if (!meetsInnerWorldQi(herb, site, plot)) {
            STATS[5]++;
            return;
        }

        int ageTier;
        int qualityTier;
        int stage;
        if (regrow) {
            // A re-seeded plant starts fresh.
            ageTier = 0;
            qualityTier = 0;
            stage = 0;
        } else {
            // Plots of tier 3 to 5 add one age tier and tiers 6 to 8 add two. The result is capped
            // at maxAgeTier.
            ageTier = Math.min(herb.maxAgeTier(), herb.chooseWildAgeTier(random) + plot.tier / 3);

            // Patch luck raises quality, clamped to the herb's quality cap below.
            int qualityBonus = (int) Math.floor(site.patchLuck() * 1.5);
            qualityTier = herb.chooseWildQualityTier(random) + qualityBonus + plot.tier / 2 + site.spawn().qualityBonus();
            // Clamped to 0..qualityCap's ordinal, so negative bonuses never go below 0.
            qualityTier = Math.max(0, Math.min(qualityTier, herb.qualityCap().ordinal()));
            stage = herb.maxGrowthStage();
        }

        if (InnerWorldHerbPlacer.place(level, pos, herb, ageTier, qualityTier, stage)) {
            STATS[7]++;
        } else {
            STATS[6]++;
        }
    }
}
