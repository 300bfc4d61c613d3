/*
 * Grows each queued player's plot in the inner-world dimension a fixed number of chunks per server
 * tick, spreading the work over many ticks. Each tick walks a copy of the insertion-ordered queue.
 * For each plot it seeds the plot from its online owner if needed, then steps that plot's cursor
 * along rings of chunks around the centre chunk, building each chunk's terrain, biomes, trees and
 * herbs. After each full ring, generatedRadius is saved, so a restart re-queues unfinished plots
 * and resumes from the next ring. Seeded worlds are cached per plot index, and all static state is
 * cleared when the server stops.
 */
package net.dorrinor.ascension.impl.core.innerworld;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Builds plots in the background: each queued plot grows ring by ring of chunks around its centre
 * chunk until it reaches the radius of its tier, a few chunks a tick. A plot is seeded from its
 * owner's paths before its first chunk is built.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldGrowth {

    private InnerWorldGrowth() {}

    /** Chunks built per server tick, over all queued plots. */
    private static final int CHUNKS_PER_TICK = 1;

    /** Owners whose plot is still growing, in the order they were queued. */
    private static final Set<UUID> QUEUE = new LinkedHashSet<>();
    /** Where each growing plot's builder stands: the ring and the step along it. */
    private static final Map<UUID, int[]> CURSORS = new HashMap<>();
    /** The seeded world of each plot, by plot index, kept while the plot's seed stays the same. */
    private static final Map<Integer, Built> WORLDS = new HashMap<>();

    /**
     * Pairs a cached world with the seed object it was built from, so a reseeded plot is noticed.
     */
    private record Built(InnerWorldSeed.Seed seed, SeededWorld world) { }

    /** The plot's seeded world; the plot must have a seed. */
    static SeededWorld seededFor(MinecraftServer server, InnerWorldPlots.Plot plot) {
        Built built = WORLDS.get(plot.index);
        // The seed is compared by identity, so giving the plot any new Seed object, even an equal
        // one, rebuilds and replaces the cached world for that index.
        if (built == null || built.seed() != plot.seed) {
            built = new Built(plot.seed, SeededWorld.build(server.registryAccess(), plot.seed));
            WORLDS.put(plot.index, built);
        }
        return built.world();
    }

    public static boolean isQueued(UUID owner) {
        return QUEUE.contains(owner);
    }

    static void queue(UUID owner) {
        QUEUE.add(owner);
    }

    /** Rolls the owner's plot seed from their paths, making the plot then; false (and no plot made) when the owner has none yet. */
    static boolean seed(ServerPlayer owner) {
        InnerWorldSeed.Seed seed = InnerWorldSeed.create(owner);
        // Nothing is created or saved here, and the tick loop keeps the owner queued and tries
        // again on a later tick.
        if (seed == null) return false;
        // The plot is created here if missing, taking the next free grid index, and is stamped
        // with the current generator version.
        InnerWorldPlots.Plot plot = InnerWorldPlots.getOrCreate(owner.getUUID());
        plot.seed = seed;
        plot.generatorVersion = InnerWorld.GENERATOR_VERSION;
        InnerWorldPlots.save();
        return true;
    }

    /** Builds the centre chunk now if it is not built yet, so there is ground under an arriving owner. */
    static void buildCentre(ServerLevel level, InnerWorldPlots.Plot plot) {
        BlockPos center = InnerWorld.plotCenter(plot.index);
        SeededWorld world = seededFor(level.getServer(), plot);
        // Only the centre column is checked; when it exists, the centre chunk is not rebuilt.
        if (!world.isColumnBuilt(level, center.getX(), center.getZ(), 0, 0)) {
            // Shifting right by 4 turns block coordinates into chunk coordinates, rounding toward
            // negative infinity: block 40 is chunk 2 and block -1 is chunk -1.
            buildChunk(level, world, plot, center.getX() >> 4, center.getZ() >> 4);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // An idle server returns here without any level or plot lookups.
        if (QUEUE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        ServerLevel level = server.getLevel(InnerWorld.DIMENSION);
        // With no inner-world level loaded, the queue and cursors are kept for a later tick.
        if (level == null) return;
        int budget = CHUNKS_PER_TICK;
        // Iterates over a copy because finished or dropped owners are removed from QUEUE inside
        // the loop, and removing from the set being iterated would throw
        // ConcurrentModificationException.
        for (UUID owner : List.copyOf(QUEUE)) {
            InnerWorldPlots.Plot plot = InnerWorldPlots.get(owner);
            // Deleted plots and legacy-generator plots are dropped from the queue and lose their
            // cursor instead of being grown.
            if (plot == null || plot.generatorVersion < 1) {
                QUEUE.remove(owner);
                CURSORS.remove(owner);
                continue;
            }
            if (plot.seed == null) {
                // Waits, queued, until the owner is online with a path to seed it from.
                ServerPlayer player = server.getPlayerList().getPlayer(owner);
                // This uses continue rather than break, so an offline or pathless owner does not
                // hold up the plots queued after them.
                if (player == null || !seed(player)) continue;
            }
            SeededWorld world = seededFor(server, plot);
            BlockPos center = InnerWorld.plotCenter(plot.index);
            // The while loop runs while the ring index is at most target, so the target ring
            // itself is the last one built.
            int target = InnerWorld.radiusChunksForTier(plot.tier);
            // A ring already counted as built is not built again; ring 0 is redone after a restart.
            int[] cursor = CURSORS.computeIfAbsent(owner,
                    o -> new int[]{plot.generatedRadius == 0 ? 0 : plot.generatedRadius + 1, 0});
            while (budget > 0 && cursor[0] <= target) {
                int[] offset = InnerWorld.ring(cursor[0], cursor[1]);
                buildChunk(level, world, plot, (center.getX() >> 4) + offset[0], (center.getZ() >> 4) + offset[1]);
                budget--;
                // Ring r has max(1, 8r) chunks: ring 0 is the centre chunk alone, ring 1 has 8 and
                // ring 2 has 16. At ring 1 step 7, the increment makes step 8, which ends ring 1.
                // generatedRadius then records ring 1 as complete, it is saved, and the cursor
                // moves to step 0 of ring 2.
                if (++cursor[1] >= Math.max(1, 8 * cursor[0])) {
                    plot.generatedRadius = cursor[0];
                    InnerWorldPlots.save();
                    cursor[0]++;
                    cursor[1] = 0;
                }
            }
            // Once the cursor passes the target ring, the owner leaves the queue; nothing re-adds
            // them except a later queue() call or a server start.
            if (cursor[0] > target) {
                QUEUE.remove(owner);
                CURSORS.remove(owner);
            }
            // Once the shared budget is spent, the remaining owners wait for the next tick. The
            // earliest queued plot that can grow therefore takes the whole budget each tick until
            // it is done.
            if (budget == 0) break;
        }
    }

    /** Fills every column of the chunk, then its biomes, the trees it completes and its wild herbs. */
    private static void buildChunk(ServerLevel level, SeededWorld world, InnerWorldPlots.Plot plot, int chunkX, int chunkZ) {
        BlockPos center = InnerWorld.plotCenter(plot.index);
        // All 256 columns of the chunk are filled before the biome, tree and herb steps run on it.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                world.fillColumn(level, chunkX * 16 + x, chunkZ * 16 + z, center.getX(), center.getZ());
            }
        }
        InnerWorldBiomes.apply(level, world, chunkX, chunkZ, center.getX(), center.getZ());
        InnerWorldTrees.onChunkBuilt(level, world, plot, chunkX, chunkZ, center);
        InnerWorldHerbs.populateChunk(level, world, plot, chunkX, chunkZ, center.getX(), center.getZ());
    }

    /** Plots left short of their tier's radius go on growing. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        for (InnerWorldPlots.Plot plot : InnerWorldPlots.entries().values()) {
            // This runs after the plots were loaded while the server was starting. Legacy plots
            // queued here are dropped the first time the tick loop reaches them.
            if (plot.generatedRadius < InnerWorld.radiusChunksForTier(plot.tier)) queue(plot.owner);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Everything static is cleared, so a server started again in the same process begins with
        // no old queue, cursors or cached worlds.
        QUEUE.clear();
        CURSORS.clear();
        WORLDS.clear();
        InnerWorldTrees.clear();
    }
}
