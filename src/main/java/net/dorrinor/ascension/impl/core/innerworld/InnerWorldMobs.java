package net.dorrinor.ascension.impl.core.innerworld;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Spawns mobs in seeded inner-world plots. The same {@link SeededWorld} that
 * decides where the herbs go decides, through the region's profile, which
 * entities spawn there.
 *
 * <p>Each cycle picks a random spot on a ring around every player in the inner
 * world instead of sweeping a grid. The mobs placed here are tracked in
 * {@link #SPAWNED}, which is pruned of mobs that have left the level.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldMobs {
    private InnerWorldMobs() {
    }

    /**
     * Every mob this handler placed, until it is no longer found in the level.
     */
    private static final Set<UUID> SPAWNED = ConcurrentHashMap.newKeySet();

    /**
     * Only mobs this handler added count toward MAX_NEARBY. Other mobs nearby are ignored.
     */
    static boolean isSpawned(Mob mob) {
        return SPAWNED.contains(mob.getUUID());
    }

    /**
     * A spawn entry without an entity, with weight 1, a group of one and no
     * realm override.
     */
    static final InnerWorldProfile.MobSpawn NO_OVERRIDE =
            new InnerWorldProfile.MobSpawn(null, 1.0, 1, 1, Optional.empty(), Optional.empty());

    /**
     * How often the spawner attempts one cycle.
     */
    private static final int INTERVAL_TICKS = 60;

    /**
     * Cap on this handler's mobs within 64 blocks of a player.
     */
    private static final int MAX_NEARBY = 14;
    /**
     * Spawn ring around the player, in blocks.
     */
    private static final int MIN_DISTANCE = 20;
    private static final int MAX_DISTANCE = 44;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        MinecraftServer server = event.getServer();

        // One cycle every 60 ticks, which is three seconds at 20 ticks per second.
        if (server.getTickCount() % INTERVAL_TICKS != 0) return;

        ServerLevel level = server.getLevel(InnerWorld.DIMENSION);
        if (level == null) return;

        // lastStatus is shared, so with several players it only reflects the last player handled.
        for (ServerPlayer player : level.players()) {
            InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
            if (plot == null) {
                lastStatus = "no plot for " + player.getName().getString();
                continue;
            }

            if (plot.generatorVersion < 1) {
                lastStatus = "this is a LEGACY plot (generator version 0): the spawner only works on seeded plots. Use a fresh plot";
                continue;
            }

            if (plot.seed == null) {
                lastStatus = "plot has no seed yet (cast Inner World with a path first)";
                continue;
            }

            trySpawn(server, level, player, plot);
        }
    }

    /**
     * Human-readable outcome of the spawner's last cycle, for status reports.
     */
    static volatile String lastStatus = "has not run yet (needs a seeded plot and a player inside the inner world)";

    static int countNear(ServerLevel level, ServerPlayer player) {
        // The box grows by 64 blocks on every axis, vertical included.
        return level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64),
                InnerWorldMobs::isSpawned).size();
    }

    private static void trySpawn(MinecraftServer server, ServerLevel level, ServerPlayer player,
                                 InnerWorldPlots.Plot plot) {
        // Forget ones that have left the world so the set cannot leak.
        // Checked on a slow beat, one entity lookup per tracked mob.
        if (level.getGameTime() % 600 < INTERVAL_TICKS) {
            // Cycles fall every 60 ticks, so this 60-tick window catches one cycle in every 600
            // ticks. It runs once for each player handled in that cycle.
            SPAWNED.removeIf(id -> level.getEntity(id) == null);
        }

        // Taken once before the group spawns. The group loop then adds its own attempt index to
        // stay under the cap.
        int nearby = countNear(level, player);
        if (nearby >= MAX_NEARBY) {
            lastStatus = "idle: cap reached (" + nearby + " of " + MAX_NEARBY + " of its mobs within 64 blocks)";
            return;
        }

        SeededWorld world = InnerWorldGrowth.seededFor(server, plot);
        BlockPos center = InnerWorld.plotCenter(plot.index);
        RandomSource random = level.getRandom();
        int lifeRealm = InnerWorldLife.lifeRealm(player);

        String why = "no attempt made";
        // Up to three tries at a random spot on the ring.
        for (int attempt = 0; attempt < 3; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Distance is uniform over [20, 44), so spots never land within 20 blocks of the
            // player.
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);

            if (!level.isLoaded(new BlockPos(x, 120, z))) {
                why = "chosen spot not loaded (" + x + ", " + z + ")";
                continue;
            }

            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            BlockState ground = level.getBlockState(pos.below());
            // Over water the heightmap sits above the fluid, so the block below is water and the
            // spot is rejected. Air at the spot itself excludes grass and other replaceable cells.
            if (ground.isAir() || !ground.getFluidState().isEmpty() || !level.getBlockState(pos).isAir()) {
                why = "no dry solid ground at the chosen spot (" + x + ", " + y + ", " + z + "): below is " + ground.getBlock();
                continue;
            }

            // Regions are looked up in plot-relative coordinates, the same as herb sites.
            InnerWorldProfile.Variant variant = world.variantAt(x - center.getX(), z - center.getZ());
            InnerWorldProfile.Mobs mobs = variant.mobs();
            InnerWorldProfile.MobSpawn spawn = pick(mobs.spawns(), random);
            if (spawn == null) {
                why = "this region has NO mobs.spawns in its profile (biome " + variant.biome().map(Object::toString).orElse("none")
                        + "): the profile JSON is probably an older copy without the mobs block";
                continue;
            }

            Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(spawn.entity());
            if (type.isEmpty()) {
                why = "unknown entity id '" + spawn.entity() + "' in a profile";
                continue;
            }

            int[] realm = realmRange(mobs, spawn, lifeRealm);
            // Uniform over minGroup..maxGroup. A maxGroup below minGroup gives exactly minGroup.
            int group = spawn.minGroup() + random.nextInt(Math.max(1, spawn.maxGroup() - spawn.minGroup() + 1));
            int placed = 0;

            // The cap counts attempts, not successes. With 12 nearby, at most 2 members are tried.
            for (int i = 0; i < group && nearby + i < MAX_NEARBY; i++) {
                // Members scatter within 2 blocks on x and z, each on its own column's surface,
                // without the ground checks the centre spot passed.
                int gx = x + random.nextInt(5) - 2;
                int gz = z + random.nextInt(5) - 2;
                int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);

                if (spawnOne(level, type.get(), new BlockPos(gx, gy, gz), realm, random)) placed++;
            }

            lastStatus = placed > 0
                    ? "spawned " + placed + " x " + spawn.entity() + " (realm " + realm[0] + ".." + realm[1] + ") near "
                    + x + ", " + y + ", " + z
                    : "chose " + spawn.entity() + " but spawnOne refused it (create() returned null, not a Mob, or the join was cancelled)";
            // Stops after the first spot that passes the checks, even if no member was placed.
            return;
        }

        lastStatus = "3 attempts failed; last: " + why;
    }

    /**
     * The region's realm band, scaled up by the player's own Life realm once
     * it reaches {@link InnerWorldLife#REQUIRED_MAJOR_REALM}.
     */
    static int[] realmRange(InnerWorldProfile.Mobs mobs, InnerWorldProfile.MobSpawn spawn, int lifeRealm) {
        // With a region of 0..3 and a spawn maximum of 5, the band is 0..3.
        int min = spawn.minRealm().orElse(mobs.minRealm());
        // A spawn's own maximum never exceeds the region's band.
        int max = Math.min(spawn.maxRealm().orElse(mobs.maxRealm()), mobs.maxRealm());
        // A spawn minimum above the band lifts max to min, so the band is never inverted.
        max = Math.max(min, max);

        if (lifeRealm >= InnerWorldLife.REQUIRED_MAJOR_REALM) {
            // A multiplier of 0.5 and Life realm 2 give a factor of 2.0, turning 0..3 into 1..7.
            double factor = 1.0 + mobs.lifeMultiplierPerRealm() * lifeRealm;
            min = scale(min, factor);
            max = Math.max(min, scale(max, factor));
        }

        return new int[]{min, max};
    }

    private static int scale(int realm, double factor) {
        // Scaled one-based so realm 0 scales too; never below 0.
        return Math.max(0, (int) Math.round((realm + 1) * factor) - 1);
    }

    /**
     * Weighted draw in which negative weights count as 0. Returns null for an empty list or all
     * non-positive weights, so the caller can skip the attempt.
     */
    private static InnerWorldProfile.MobSpawn pick(List<InnerWorldProfile.MobSpawn> spawns, RandomSource random) {
        double total = 0;
        for (InnerWorldProfile.MobSpawn spawn : spawns) total += Math.max(0, spawn.weight());
        if (total <= 0) return null;

        double roll = random.nextDouble() * total;
        for (InnerWorldProfile.MobSpawn spawn : spawns) {
            roll -= Math.max(0, spawn.weight());
            if (roll <= 0) return spawn;
        }

        // Reached only when floating-point subtraction leaves the roll just above 0.
        return spawns.get(spawns.size() - 1);
    }

    private static boolean spawnOne(ServerLevel level, EntityType<?> type, BlockPos pos, int[] realm, RandomSource random) {
        Entity entity = type.create(level, EntitySpawnReason.NATURAL);
        if (!(entity instanceof Mob mob)) return false;

        // Centred on the block, with feet at the surface height.
        mob.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // This mob bypasses NaturalSpawner, so its spawn is finalized here.
        SPAWNED.add(mob.getUUID());
        // Runs before the realm is assigned and before the mob joins the level. The UUID is
        // already recorded, so a refused join leaves it tracked until the next prune.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
        InnerWorldMobRealms.assign(mob, realm[0], realm[1], random);

        // False when the level refuses the entity, and the caller then does not count it as
        // placed.
        return level.addFreshEntity(mob);
    }
}
