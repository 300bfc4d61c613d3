/*
 * Builds a list of text lines about a player's inner world plot for display, stopping early when
 * there is no plot or the plot is legacy or unseeded. Plot data comes from InnerWorldPlots and the
 * region's variant from the plot's seeded world; the mob and structure status lines read counters
 * and last-status fields held by InnerWorldMobs and InnerWorldStructures.
 */
package net.dorrinor.ascension.impl.core.innerworld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds a text report on a player's inner world plot: its generation state, the region
 * the player stands in, and the mob spawner and structure scanner status.
 */
public final class InnerWorldDebug {

    private InnerWorldDebug() {}

    /**
     * Returns a single line for a player with no plot, three lines for a legacy or unseeded plot,
     * and otherwise adds region lines only while the player is inside the inner world dimension.
     */
    public static List<String> report(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
        if (plot == null) {
            out.add("[InnerWorld] " + player.getName().getString() + " has no inner world plot.");
            return out;
        }
        int target = InnerWorld.radiusChunksForTier(plot.tier);
        // Life realm 1 or higher counts as having the Life Dao; the same threshold decides
        // eligible structures below.
        int life = InnerWorldLife.lifeRealm(player);
        out.add("[Plot] #" + plot.index + ", tier " + plot.tier + ", built radius " + plot.generatedRadius
                + "/" + target + " chunks, generator v" + plot.generatorVersion
                + ", seeded: " + (plot.seed != null));
        out.add("[Life Dao] life major realm " + life + " -> "
                + (life >= 1 ? "HAS the Life Dao" : "no Life Dao (needs major realm 1+)"));

        // Either a generator version below 1 or a missing seed ends the report here, since the
        // seeded-world lookups below need both.
        if (plot.generatorVersion < 1 || plot.seed == null) {
            out.add("[!] Legacy or unseeded plot: mobs, structures, herbs and ambient qi only work on a seeded plot. Use a fresh plot.");
            return out;
        }

        ServerLevel level = player.level();
        if (!level.dimension().equals(InnerWorld.DIMENSION)) {
            out.add("[!] You are not inside the inner world: the spawner and structure scan only run for players in it.");
        } else {
            BlockPos center = InnerWorld.plotCenter(plot.index);
            SeededWorld world = InnerWorldGrowth.seededFor(level.getServer(), plot);
            // The variant is looked up in plot-relative coordinates: a player at block x 1040 with
            // a plot center at x 1024 is queried at x 16.
            InnerWorldProfile.Variant v = world.variantAt(
                    player.blockPosition().getX() - center.getX(),
                    player.blockPosition().getZ() - center.getZ());
            int eligible = 0;
            // Counts structures that do not require Life, plus those that do when life is at least
            // 1; with life 0, only the first kind count.
            for (InnerWorldProfile.StructureEntry s : v.structures()) if (!s.requiresLife() || life >= 1) eligible++;
            out.add("[Region here] biome " + v.biome().map(Object::toString).orElse("none")
                    + ", top block " + v.palette().top());
            // An empty spawn list is flagged, as it may come from a profile JSON without a mobs block.
            out.add("[Region mobs] " + v.mobs().spawns().size() + " spawn entries, realm "
                    + v.mobs().minRealm() + ".." + v.mobs().maxRealm()
                    + " without Life Dao" + (v.mobs().spawns().isEmpty()
                    ? "  <-- EMPTY: this profile JSON has no mobs block (old copy?)" : ""));
            out.add("[Region structures] " + v.structures().size() + " entries, "
                    + eligible + " allowed for you right now");
            out.add("[Mobs] " + InnerWorldMobs.countNear(level, player) + " of its mobs near you."
                    + " Spawner: " + InnerWorldMobs.lastStatus);
        }
        // Added for every seeded plot, whether or not the player is inside the inner world.
        out.add("[Structures] " + plot.structureSites.size() + " grid cells decided, "
                + InnerWorldStructures.placedCount + " placed this session."
                + " Scanner: " + InnerWorldStructures.lastStatus);
        return out;
    }
}
