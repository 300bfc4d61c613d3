/*
 * Places players' plots in the inner world dimension and moves players in and out of it. Plot
 * indices map to grid cells that spiral out from the origin, cells map to block positions, and
 * tiers map to growth radii. Plot state lives in InnerWorldPlots and is saved after each change,
 * while building is queued to InnerWorldGrowth. Entering records the return position in a session
 * on the plot and spawns a ghost; leaving reads that session back, removes the ghost and clears
 * the session.
 */
package net.dorrinor.ascension.impl.core.innerworld;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.AscensionCraft;

/**
 * The inner world dimension: one plot per player on a grid of plots 8192 blocks apart, each grown
 * ring by ring around a quartz dais at y 120 as its tier rises. Casting Inner World takes the owner
 * to the dais of their plot, leaving a ghost where they stood; casting it again inside takes them
 * back.
 */
public final class InnerWorld {

    private InnerWorld() {}

    /** The dimension; its generator is a flat generator with no layers, the plots are built into it. */
    public static final ResourceKey<Level> DIMENSION =
            ResourceKey.create(Registries.DIMENSION, AscensionCraft.prefix("inner_world"));

    private static final Identifier GHOST = AscensionCraft.prefix("inner_world_ghost");

    /** The version of the seeded generator new plots get. */
    static final int GENERATOR_VERSION = 1;

    /** Plot centres lie on a grid of this many chunks. */
    private static final int GRID_CHUNKS = 512;

    /** The dais top. */
    private static final int DAIS_Y = 120;

    /** The centre of a plot's dais: the middle of chunk (gx * 512, gz * 512). */
    public static BlockPos plotCenter(int index) {
        int[] g = plotGrid(index);
        // Index 1 sits in cell {1, 0}, so its dais centre is at x 8200, y 120, z 8. The +8 puts
        // the centre in the middle of the chunk.
        return new BlockPos(g[0] * GRID_CHUNKS * 16 + 8, DAIS_Y, g[1] * GRID_CHUNKS * 16 + 8);
    }

    /** The grid cell {gx, gz} of a plot: index 0 at the origin, then outwards ring by ring. */
    public static int[] plotGrid(int index) {
        if (index <= 0) return new int[]{0, 0};
        int ring = 1;
        while ((2 * ring + 1) * (2 * ring + 1) <= index) ring++;
        // Subtracting the size of the inner square gives the step along the ring. For example,
        // index 9 is step 0 of ring 2, which is cell {2, -1}.
        return ring(ring, index - (2 * ring - 1) * (2 * ring - 1));
    }

    /**
     * The cell at {@code step} (0 to 8 * ring - 1) of the square ring at Chebyshev distance
     * {@code ring} from the origin.
     */
    static int[] ring(int ring, int step) {
        if (ring == 0) return new int[]{0, 0};
        // Each ring has four sides of 2 * ring cells, walked starting on the +x side. For ring 1,
        // steps 0 to 7 give {1,0}, {1,1}, {0,1}, {-1,1}, {-1,0}, {-1,-1}, {0,-1} and {1,-1}.
        int side = step / (2 * ring);
        int off = step % (2 * ring);
        return switch (side) {
            case 0 -> new int[]{ring, -ring + 1 + off};
            case 1 -> new int[]{ring - 1 - off, ring};
            case 2 -> new int[]{-ring, ring - 1 - off};
            default -> new int[]{-ring + 1 + off, -ring};
        };
    }

    /** Chunk rings a plot of this tier grows to around its centre chunk. */
    public static int radiusChunksForTier(int tier) {
        // Tier 0 gives 2 rings and tier 3 gives 8. The cap of 250 is reached at tier 124 and keeps
        // a plot at 501 chunks across, under the 512-chunk spacing, so plots never overlap.
        return Math.min(250, 2 + 2 * Math.max(0, tier));
    }

    /** Raises the player's plot to {@code newTier} and lets it grow in the background. */
    public static void raiseTier(ServerPlayer player, int newTier) {
        InnerWorldPlots.Plot plot = InnerWorldPlots.getOrCreate(player.getUUID());
        // The tier is stored exactly as given, even when it is lower than before, and growth is
        // queued only after the save.
        plot.tier = newTier;
        InnerWorldPlots.save();
        InnerWorldGrowth.queue(plot.owner);
    }

    /** Takes the player into their inner world, or back out when they are inside it. */
    public static boolean travel(ServerPlayer player) {
        InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
        // Leaving needs both an open session and being inside the dimension. Otherwise the cast
        // enters, even from inside the dimension when there is no session.
        if (plot != null && plot.session != null && player.level().dimension().equals(DIMENSION)) {
            return leave(player, plot);
        }
        return enter(player);
    }

    private static boolean enter(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        ServerLevel level = server.getLevel(DIMENSION);
        if (level == null) {
            player.sendSystemMessage(Component.literal("The inner world is missing from this server."));
            return false;
        }
        InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
        // A plot is seeded only when the plot or its seed is missing. A failed seed aborts before
        // anything is built or recorded.
        if ((plot == null || plot.seed == null) && !InnerWorldGrowth.seed(player)) {
            player.sendSystemMessage(Component.literal("Your inner world needs a cultivation path to take shape."));
            return false;
        }
        plot = InnerWorldPlots.get(player.getUUID());
        // The centre is built now so the dais is under the player on arrival; the rest of the plot
        // grows from the queue.
        InnerWorldGrowth.buildCentre(level, plot);
        InnerWorldGrowth.queue(plot.owner);

        ServerLevel from = player.level();
        InnerWorldPlots.Session session = new InnerWorldPlots.Session();
        session.dimension = from.dimension().identifier().toString();
        session.x = player.getX();
        session.y = player.getY();
        session.z = player.getZ();
        session.yRot = player.getYRot();
        session.xRot = player.getXRot();
        // The ghost's type (AscEntities.GHOST), looked up by its id.
        Entity created = BuiltInRegistries.ENTITY_TYPE.getOptional(GHOST)
                .map(type -> (Entity) type.create(from, EntitySpawnReason.MOB_SUMMONED)).orElse(null);
        if (created instanceof InnerWorldGhost ghost) {
            ghost.setOwner(player);
            ghost.snapTo(session.x, session.y, session.z, session.yRot, session.xRot);
            from.addFreshEntity(ghost);
            // If no ghost type is registered, the session gets no ghost id and leaving removes
            // nothing.
            session.ghost = ghost.getUUID();
        }
        plot.session = session;
        InnerWorldPlots.save();

        BlockPos center = plotCenter(plot.index);
        // The player lands centred on the dais block, one block above its top at y 121, and keeps
        // their facing.
        player.teleportTo(level, center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5, Set.of(),
                player.getYRot(), player.getXRot(), true);
        return true;
    }

    private static boolean leave(ServerPlayer player, InnerWorldPlots.Plot plot) {
        MinecraftServer server = player.getServer();
        InnerWorldPlots.Session session = plot.session;
        ServerLevel back = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(session.dimension)));
        // If the recorded dimension is not loaded, the player returns to the same coordinates in
        // the overworld, and the ghost is looked up only there.
        if (back == null) back = server.overworld();
        if (session.ghost != null) {
            Entity ghost = back.getEntity(session.ghost);
            if (ghost != null) ghost.discard();
        }
        plot.session = null;
        InnerWorldPlots.save();
        player.teleportTo(back, session.x, session.y, session.z, Set.of(), session.yRot, session.xRot, true);
        return true;
    }
}
