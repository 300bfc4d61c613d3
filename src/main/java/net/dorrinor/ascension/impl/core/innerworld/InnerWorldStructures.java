package net.dorrinor.ascension.impl.core.innerworld;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.mob_cultivation.oliver_rewrite.MobSpawnHelper;

/**
 * Places plot structures from the profile of the biome variant at each site.
 *
 * The built area of a seeded plot is divided into CELL-sized grid cells, scanned nearest-first. Each cell
 * picks one eligible structure by weight, rolls whether it holds it, and tries up to MAX_ATTEMPTS seeded
 * positions: the position must be clear of the spawn dais, roughly dry and flat, its generated footprint
 * must fit the plot's tier, and its terrain must suit the structure. Rigid pieces are flattened to their
 * floor before the structure is placed chunk by chunk with {@code StructureStart.placeInChunk}.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldStructures {

    private InnerWorldStructures() {}

    private static final int INTERVAL_TICKS = 100;

    private static final int CELL = 160;

    private static final Set<UUID> POPULATED = ConcurrentHashMap.newKeySet();

    static volatile String lastStatus = "has not run yet (needs a seeded plot, a player inside, and a built radius of 6+ chunks)";
    static volatile int placedCount;

    // grid site key -> the radius (in built chunks) the position needs before placing; retries later
    private static final Map<String, Integer> RETRY = new HashMap<>();

    // structure ids already reported as unknown, so each is only logged once
    private static final Set<String> WARNED = new HashSet<>();

    private static final int MAX_ATTEMPTS = 6;

    private static final boolean GIVE_INHABITANTS_REALMS = false;

    // entry point -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        MinecraftServer server = event.getServer();
        // Runs every 100 ticks, i.e. every 5 seconds; each run does work for at most one cell per
        // player, because scan stops at the first cell that acts.
        if (server.getTickCount() % INTERVAL_TICKS != 0) return;
        ServerLevel level = server.getLevel(InnerWorld.DIMENSION);
        if (level == null) return;
        for (ServerPlayer player : level.players()) {
            InnerWorldPlots.Plot plot = InnerWorldPlots.get(player.getUUID());
            // Uses the same gate as surface: only seeded plots of generator version 1 or later get
            // structures.
            if (plot == null || plot.generatorVersion < 1 || plot.seed == null) continue;
            scan(server, level, player, plot);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drops the cached generator and its server, along with the retry and warning records, so
        // a later server in the same process builds its own generator.
        generator = null;
        generatorServer = null;
        RETRY.clear();
        WARNED.clear();
    }

    /**
     * The plot's seeded surface height at a world column, with no loaded chunk needed, or null outside a
     * seeded plot.
     */
    static Integer surface(MinecraftServer server, int blockX, int blockZ, boolean includeWater) {
        // The shift turns block coordinates into chunk coordinates and rounds toward negative
        // infinity, so -1 maps to chunk -1, not 0.
        InnerWorldPlots.Plot plot = InnerWorldQi.plotForChunk(blockX >> 4, blockZ >> 4);
        if (plot == null || plot.generatorVersion < 1 || plot.seed == null) return null;
        BlockPos origin = InnerWorld.plotCenter(plot.index);
        // surfaceY takes offsets from the plot centre, not world coordinates.
        return InnerWorldGrowth.seededFor(server, plot)
                .surfaceY(blockX - origin.getX(), blockZ - origin.getZ(), includeWater);
    }

    // the scan ----------------------------------------------------------------------------

    static InnerWorldHeightGenerator generator(ServerLevel level) {
        MinecraftServer server = level.getServer();
        // The cache is static, so it is rebuilt whenever a different server asks. The cast assumes
        // the dimension's generator is a FlatLevelSource and throws otherwise.
        if (generator == null || generatorServer != server) {
            FlatLevelSource flat = (FlatLevelSource) level.getChunkSource().getGenerator();
            generator = new InnerWorldHeightGenerator(flat.settings(), server);
            generatorServer = server;
        }
        return generator;
    }

    private static InnerWorldHeightGenerator generator;

    private static MinecraftServer generatorServer;

    // grid site key -> failed attempts at finding a suitable position here; a site that exhausts
    // MAX_ATTEMPTS is decided (skipped from then on), so the 5-second scan can't spin forever on it
    private static final Map<String, Integer> ATTEMPTS = new HashMap<>();

    private static void scan(MinecraftServer server, ServerLevel level, ServerPlayer owner, InnerWorldPlots.Plot plot) {
        // structures need a built radius of at least 6 chunks
        if (plot.generatedRadius < 6) {
            lastStatus = "world too small: built radius is " + plot.generatedRadius
                    + " chunks, structures need 6+ and room for the whole footprint (a village needs roughly 12-16 chunks built around its site). Raise the tier: /ascension innerworld settier <player> <tier>";
            return;
        }
        // refresh the owner's Life Dao realm stored on the plot
        int life = InnerWorldLife.lifeRealm(owner);
        if (life != plot.lifeRealm) {
            plot.lifeRealm = life;
            InnerWorldPlots.save();
        }
        boolean hasLife = life >= 1;
        SeededWorld world = InnerWorldGrowth.seededFor(server, plot);
        BlockPos center = InnerWorld.plotCenter(plot.index);
        // scan every CELL inside the built land
        int built = plot.generatedRadius;
        // The grid counts cells from their lower corner, so it is asymmetric. At built 6: reach
        // 48, min -1, max 0, giving 4 cells. At built 16: reach 208, min -2, max 1, giving 16
        // cells.
        int reach = built * 16 - 48; // keep a margin inside the built footprint
        int min = Math.floorDiv(-reach, CELL);
        int max = Math.floorDiv(reach, CELL);
        List<int[]> cells = new ArrayList<>();
        for (int gcx = min; gcx <= max; gcx++) {
            for (int gcz = min; gcz <= max; gcz++) {
                cells.add(new int[] {gcx, gcz});
            }
        }
        // nearest grid cell to the plot centre first
        cells.sort(Comparator.comparingDouble(c -> Math.hypot((c[0] + 0.5) * CELL, (c[1] + 0.5) * CELL)));
        int handled = 0;
        int waiting = 0;
        int open = 0;
        for (int[] cell : cells) {
            // The RETRY and ATTEMPTS maps are shared by every plot, so their keys add the plot
            // index in front of this site key.
            String site = cell[0] + ":" + cell[1];
            if (plot.structureSites.contains(site)) { // done placing or permanently skipped
                handled++;
                continue;
            }
            // planned here before, but the footprint reached past the built world; wait until it is built
            Integer needed = RETRY.get(plot.index + "#" + site);
            if (needed != null && built < needed) {
                waiting++;
                continue;
            }
            // processCell returns true once it has acted this pass (placed, parked or generated a
            // position). The scan then stops and leaves the status processCell set.
            if (processCell(server, level, plot, world, center, cell[0], cell[1], site, hasLife, life)) return;
            open++;
        }
        lastStatus = "scanned " + cells.size() + " grid cells at built radius " + built + " chunks: " + handled
                + " already decided, " + waiting + " waiting for more built land around them, " + open
                + " open (nothing eligible yet, e.g. only Life Dao structures and Life Dao is "
                + (hasLife ? "present" : "missing") + "). Placed so far: " + placedCount;
    }

    private static void done(InnerWorldPlots.Plot plot, String site) {
        plot.structureSites.add(site);
        InnerWorldPlots.save();
    }

    private static int[] sitePosition(long seed, int gcx, int gcz, int attempt) {
        // With a hash in [0, 1), the position stays 0.15 to 0.85 of the way across its cell. For
        // example, gcx 1 with hash 0.5 gives 240, and gcx -1 with hash 0 gives -136. Each attempt
        // shifts the seed by 7, so attempts give different positions.
        double jx = gcx + 0.15 + 0.7 * InnerWorldNoise.hash(seed + 9100L + attempt * 7L, gcx, gcz);
        double jz = gcz + 0.15 + 0.7 * InnerWorldNoise.hash(seed + 9101L + attempt * 7L, gcx, gcz);
        return new int[] {(int) (jx * CELL), (int) (jz * CELL)};
    }

    /**
     * Whether the ground around this position is dry and near-flat: the centre plus eight probes at radius 28
     * must not be wet, raised or on the dais, and the spread of their tops must be at most 14.
     */
    private static boolean roughlyDry(SeededWorld world, int px, int pz) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int p = 0; p < 9; p++) {
            double angle = p * Math.PI / 4.0;
            // Probes 0-7 sit at 45-degree steps on a radius of 28 (probe 1 is at +20,+20); probe 8
            // is the centre itself.
            int x = p == 8 ? px : px + (int) Math.round(Math.cos(angle) * 28);
            int z = p == 8 ? pz : pz + (int) Math.round(Math.sin(angle) * 28);
            SeededWorld.ColumnInfo info = world.columnInfo(x, z);
            if (info.wet() || info.raised() || info.dais()) return false;
            min = Math.min(min, info.top());
            max = Math.max(max, info.top());
        }
        return max - min <= 14;
    }

    private static boolean processCell(MinecraftServer server, ServerLevel level, InnerWorldPlots.Plot plot,
            SeededWorld world, BlockPos center, int gcx, int gcz, String site, boolean hasLife, int life) {
        long seed = plot.seed.value;
        int[] base = sitePosition(seed, gcx, gcz, 0);
        // This test uses only the first position, and if it is within 70 blocks of the centre the
        // whole cell is retired, even though later attempts could land farther out.
        if (Math.hypot(base[0], base[1]) < 70) {
            done(plot, site);
            return false; // stay clear of the spawn dais
        }
        InnerWorldProfile.Variant variant = world.variantAt(base[0], base[1]);
        List<InnerWorldProfile.StructureEntry> eligible = new ArrayList<>();
        for (InnerWorldProfile.StructureEntry entry : variant.structures()) {
            if (entry.requiresLife() && !hasLife) continue;
            eligible.add(entry);
        }
        if (eligible.isEmpty()) {
            // When the list is empty only because Life Dao is missing, the site stays open so it
            // can be picked once the owner reaches Life realm 1.
            if (variant.structures().isEmpty()) done(plot, site); // no structures in this variant - final
            return false;
        }
        // The roll is fixed per cell, so every scan picks the same entry for as long as
        // eligibility does not change.
        InnerWorldProfile.StructureEntry picked = pick(eligible, InnerWorldNoise.hash(seed + 9102L, gcx, gcz));
        // the cell holds the structure with a chance scaled by its spacing, so each structure lands about
        // once per spacing
        if (InnerWorldNoise.hash(seed + 9103L, gcx, gcz) >= Math.min(1.0, Math.pow(CELL / (double) Math.max(1, picked.spacing()), 2.0))) {
            done(plot, site);
            return false;
        }
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Optional<? extends Holder<Structure>> holder = registry.get(ResourceKey.create(Registries.STRUCTURE, picked.structure()));
        if (holder.isEmpty()) {
            lastStatus = "cell " + site + ": unknown structure id '" + picked.structure()
                    + "' (renamed in this version, or the mod isn't installed)";
            // The warning is logged once per id per server run, but every cell that picks the id
            // is still retired.
            if (WARNED.add(picked.structure().toString())) {
                AscensionCraft.LOGGER.warn("Inner World structures: unknown structure '{}' in a profile, skipping.", picked.structure());
            }
            done(plot, site);
            return false;
        }
        InnerWorldHeightGenerator gen = generator(level);
        int plotCx = center.getX() >> 4;
        int plotCz = center.getZ() >> 4;
        int target = InnerWorld.radiusChunksForTier(plot.tier);
        // Resumes the stored attempt count, so later scans continue the seeded sequence instead of
        // retrying the same positions.
        int attempt = ATTEMPTS.getOrDefault(plot.index + "#" + site, 0);
        // At most two structure generations per pass; positions rejected by the dais or dry checks
        // do not count toward the two.
        int scheduled = 0; // positions generated this pass, at most two
        String lastWhy = "no position tried";
        while (attempt < MAX_ATTEMPTS && scheduled < 2) {
            int[] fp = sitePosition(seed, gcx, gcz, attempt);
            if (Math.hypot(fp[0], fp[1]) < 70) {
                lastWhy = "position too close to the spawn dais";
                attempt++;
                continue;
            }
            // only attempt a position whose surrounding ground is dry and near-flat
            if (!roughlyDry(world, fp[0], fp[1])) {
                lastWhy = "position " + fp[0] + "," + fp[1] + " is wet, raised or too uneven";
                attempt++;
                continue;
            }
            scheduled++;
            BlockPos position = new BlockPos(center.getX() + fp[0], 0, center.getZ() + fp[1]);
            // The seed mixes in the cell and the attempt, so each attempt generates a different
            // layout, and the same inputs always reproduce the same one.
            long structureSeed = seed ^ ((long) gcx * 341873128712L) ^ ((long) gcz * 132897987541L) ^ (attempt * 7919L);
            StructureStart start = holder.get().value().generate(holder.get(), level.dimension(),
                    level.registryAccess(), gen, gen.getBiomeSource(),
                    level.getChunkSource().randomState(), level.getStructureManager(),
                    structureSeed, ChunkPos.containing(position), 0, level, biome -> true);
            if (!start.isValid()) {
                lastWhy = picked.structure() + " found no valid generation point at that position";
                attempt++;
                continue;
            }
            BoundingBox box = start.getBoundingBox();
            // the footprint's reach in built chunks around the plot centre
            int needTiers = 0;
            // needTiers is the largest chunk distance on either axis from the centre chunk to any
            // footprint chunk. For example, a box whose maxX lies in chunk 18 with the centre in
            // chunk 0 needs 18.
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    needTiers = Math.max(needTiers, Math.max(Math.abs(cx - plotCx), Math.abs(cz - plotCz)));
                }
            }
            // a footprint larger than the world ever grows at this tier can't be built - try another position
            if (needTiers > target) {
                lastWhy = picked.structure() + " needs " + needTiers
                        + " built chunks around the plot centre but the world only grows to " + target
                        + " at this tier";
                attempt++;
                continue;
            }
            // The attempt is stored without being incremented, so once the world covers needTiers
            // the same position is generated again. The scan skips the cell until then.
            if (needTiers > plot.generatedRadius) {
                // park the cell until the world has grown enough to cover the footprint
                RETRY.put(plot.index + "#" + site, needTiers);
                ATTEMPTS.put(plot.index + "#" + site, attempt);
                lastStatus = "cell " + site + ": " + picked.structure() + " planned, needs " + needTiers
                        + " built chunks, only " + plot.generatedRadius + " built so far; waiting";
                return true; // stop the scan for this pass
            }
            // terrain suitability - no water, raised ground or steep terrain under the structure
            if (!suitable(world, center, start)) {
                lastWhy = picked.structure() + " would sit on water, raised ground or steep terrain at that position";
                attempt++;
                continue;
            }
            // Order matters: trees are cleared and the ground levelled before placing, so
            // placeInChunk writes onto prepared terrain.
            clearTrees(level, world, center, box);
            // record the footprint, with a two-block margin
            plot.structureBoxes.add(new int[] {
                    box.minX() - 2, box.minZ() - 2,
                    box.maxX() + 2, box.maxZ() + 2
            });
            InnerWorldPlots.save();
            flatten(level, world, center, start);
            // place chunk by chunk, each with its own seeded RandomSource
            for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
                for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                    // Limits each placeInChunk call to one chunk column, from one above the
                    // world's minimum Y up to its maximum.
                    BoundingBox writable = new BoundingBox(cx * 16, level.getMinY() + 1, cz * 16,
                            (cx * 16) + 15, level.getMaxY(), (cz * 16) + 15);
                    // Each chunk's random source comes from the structure seed and the packed
                    // chunk position, so per-chunk placement is reproducible.
                    RandomSource random = RandomSource.create(structureSeed ^ ChunkPos.pack(cx, cz));
                    start.placeInChunk(level, level.structureManager(), gen, random, writable, new ChunkPos(cx, cz));
                }
            }
            // placed: retire the site and clear its attempt record
            done(plot, site);
            ATTEMPTS.remove(plot.index + "#" + site);
            placedCount++;
            lastStatus = "placed " + picked.structure() + " at " + box.getCenter() + " (position attempt " + (attempt + 1) + ")";
            AscensionCraft.LOGGER.info("Inner World: placed {} at {} (plot {}).",
                    picked.structure(), box.getCenter(), plot.index);
            return true;
        }
        if (attempt >= MAX_ATTEMPTS) {
            // exhausted - retire this site rather than retrying it every 5 seconds forever
            lastStatus = "cell " + site + ": gave up after " + MAX_ATTEMPTS + " positions; last reason: " + lastWhy;
            done(plot, site);
            ATTEMPTS.remove(plot.index + "#" + site);
        } else {
            // no position worked this pass - continue from the next attempt on the next scan
            ATTEMPTS.put(plot.index + "#" + site, attempt);
            lastStatus = "cell " + site + ": still searching (attempt " + attempt + "/" + MAX_ATTEMPTS + "); last reason: " + lastWhy;
        }
        // Returns true whenever a structure was generated, even if every candidate failed, which
        // ends this scan pass.
        return scheduled > 0;
    }

    /** Picks an entry by weight from a roll in [0, 1). */
    private static InnerWorldProfile.StructureEntry pick(List<InnerWorldProfile.StructureEntry> eligible, double roll01) {
        double total = 0;
        // Negative weights count as zero. For example, weights 1 and 3 with roll 0.5 give 2; 2 - 1
        // = 1, then 1 - 3 = -2, so the second entry is chosen.
        for (InnerWorldProfile.StructureEntry entry : eligible) total += Math.max(0, entry.weight());
        double roll = roll01 * total;
        for (InnerWorldProfile.StructureEntry entry : eligible) {
            roll -= Math.max(0, entry.weight());
            if (roll <= 0) return entry;
        }
        // Reached only when floating-point residue leaves the roll just above zero.
        return eligible.get(eligible.size() - 1);
    }

    /**
     * Whether the structure may be placed here. Rigid pool pieces are flattened before placing
     * ({@link #flatten}); a rigid piece is bad if its ground is wet, raised or on the dais, or its height
     * spread exceeds 8, and at most a tenth of the rigid pieces may be bad. A structure with no rigid piece
     * instead needs its whole footprint free of raised and dais ground, at most 15% wet, with a height spread
     * of at most 16.
     */
    private static boolean suitable(SeededWorld world, BlockPos center, StructureStart start) {
        int rigid = 0;
        int bad = 0;
        for (StructurePiece piece : start.getPieces()) {
            if (!(piece instanceof PoolElementStructurePiece poolPiece)) continue;
            if (poolPiece.getElement().getProjection() != StructureTemplatePool.Projection.RIGID) continue;
            rigid++;
            BoundingBox bb = poolPiece.getBoundingBox();
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            boolean raised = false;
            // Samples every third column. The first wet, raised or dais column ends that piece's
            // sampling and marks it bad.
            for (int x = bb.minX(); x <= bb.maxX() && !raised; x += 3) {
                for (int z = bb.minZ(); z <= bb.maxZ(); z += 3) {
                    SeededWorld.ColumnInfo column = world.columnInfo(x - center.getX(), z - center.getZ());
                    if (column.wet() || column.raised() || column.dais()) {
                        raised = true;   // water, raised ground or the dais - flatten can't fix it
                        break;
                    }
                    min = Math.min(min, column.top());
                    max = Math.max(max, column.top());
                }
            }
            if (raised || (max - min) > 8) bad++;
        }
        // Integer division: with fewer than 10 rigid pieces no bad piece is allowed, and 10-19
        // pieces allow one.
        if (rigid > 0) return bad <= rigid / 10; // tolerate a rare bad piece
        // no rigid pieces: gate on the whole footprint
        BoundingBox bb = start.getBoundingBox();
        int wetAdaptive = 0;
        int samplesAdaptive = 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int x = bb.minX(); x <= bb.maxX(); x += 4) {
            for (int z = bb.minZ(); z <= bb.maxZ(); z += 4) {
                samplesAdaptive++;
                SeededWorld.ColumnInfo column = world.columnInfo(x - center.getX(), z - center.getZ());
                if (column.raised() || column.dais()) return false;
                if (column.wet()) wetAdaptive++;
                min = Math.min(min, column.top());
                max = Math.max(max, column.top());
            }
        }
        // For example, 40 samples allow at most 6 wet columns (40 * 0.15).
        return wetAdaptive <= samplesAdaptive * 0.15 && (max - min) <= 16;
    }

    /** Clears leaves, logs, huge mushrooms and vines from the footprint plus a three-block margin, up to 48
     * blocks above the seeded ground, on columns that are not wet, raised or on the dais. */
    private static void clearTrees(ServerLevel level, SeededWorld world, BlockPos center, BoundingBox bb) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = bb.minX() - 3; x <= bb.maxX() + 3; x++) {
            for (int z = bb.minZ() - 3; z <= bb.maxZ() + 3; z++) {
                SeededWorld.ColumnInfo column = world.columnInfo(x - center.getX(), z - center.getZ());
                if (column.wet() || column.dais() || column.raised()) continue;
                int grade = column.top();
                // nothing above the ground in this column - nothing to clear
                if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) <= grade + 1) continue;
                for (int y = grade + 1; y <= grade + 48; y++) {
                    BlockState state = level.getBlockState(cursor.set(x, y, z));
                    if (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)
                            || state.is(Blocks.RED_MUSHROOM_BLOCK) || state.is(Blocks.BROWN_MUSHROOM_BLOCK)
                            || state.is(Blocks.MUSHROOM_STEM) || state.is(Blocks.VINE)) {
                        // UPDATE_CLIENTS sends the change to clients without neighbour updates, so
                        // removing these blocks does not trigger block updates around them.
                        level.setBlock(cursor, air, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Levels the terrain under each rigid piece, plus a one-block margin, to the piece's floor (its bounding
     * box bottom plus the ground-level delta, minus one). Lower columns are filled up with the variant's sub
     * block, higher ones cut down, and the floor gets the top block; then the column is cleared from the floor
     * up to three blocks above the piece. Wet and dais columns are left alone.
     */
    private static void flatten(ServerLevel level, SeededWorld world, BlockPos center, StructureStart start) {
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (StructurePiece piece : start.getPieces()) {
            if (!(piece instanceof PoolElementStructurePiece poolPiece)) continue;
            if (poolPiece.getElement().getProjection() != StructureTemplatePool.Projection.RIGID) continue;
            BoundingBox bb = poolPiece.getBoundingBox();
            // For example, a piece with minY 64 and a ground-level delta of 1 gets floor 64.
            int floor = bb.minY() + poolPiece.getGroundLevelDelta() - 1; // the template's ground plane
            for (int x = bb.minX() - 1; x <= bb.maxX() + 1; x++) {
                for (int z = bb.minZ() - 1; z <= bb.maxZ() + 1; z++) {
                    int lx = x - center.getX();
                    int lz = z - center.getZ();
                    SeededWorld.ColumnInfo column = world.columnInfo(lx, lz);
                    // Unlike suitable and clearTrees, raised columns are levelled here; only wet
                    // and dais columns are skipped.
                    if (column.wet() || column.dais()) continue;
                    InnerWorldProfile.Palette palette = world.variantAt(lx, lz).palette();
                    int surface = column.top();
                    BlockState fillBlock = palette.sub().defaultBlockState();
                    BlockState topBlock = palette.top().defaultBlockState();
                    if (surface < floor) {
                        // the column sits below the floor: fill up to it
                        for (int y = surface + 1; y < floor; y++) {
                            level.setBlock(cursor.set(x, y, z), fillBlock, Block.UPDATE_CLIENTS);
                        }
                        level.setBlock(cursor.set(x, floor, z), topBlock, Block.UPDATE_CLIENTS);
                    } else if (surface > floor) {
                        // the column sits above the floor: cut it down and re-grade the top
                        for (int y = floor + 1; y <= surface; y++) level.setBlock(cursor.set(x, y, z), air, Block.UPDATE_CLIENTS);
                        level.setBlock(cursor.set(x, floor, z), topBlock, Block.UPDATE_CLIENTS);
                    }
                    // clear the column from the floor up through the piece's body (and a little play above)
                    for (int y = floor + 1; y <= bb.maxY() + 3; y++) {
                        if (!level.getBlockState(cursor.set(x, y, z)).isAir()) level.setBlock(cursor, air, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    // population ---------------------------------------------------------------------------

    /** Gives each configured, not naturally spawned mob inside the box a realm from the variant's mob range,
     * once per mob. */
    private static void populate(ServerLevel level, BoundingBox bb, InnerWorldProfile.Variant variant, int life, RandomSource random) {
        AABB box = new AABB(bb.minX(), bb.minY(), bb.minZ(), bb.maxX() + 1, bb.maxY() + 1, bb.maxZ() + 1);
        int[] range = InnerWorldMobs.realmRange(variant.mobs(), InnerWorldMobs.NO_OVERRIDE, life);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, box)) {
            if (InnerWorldMobs.isSpawned(mob)) continue;
            // The set holds UUIDs for the life of the process, so a mob seen in a later call is
            // not assigned again.
            if (!POPULATED.add(mob.getUUID())) continue;
            if (!MobSpawnHelper.hasConfig(mob)) continue;
            InnerWorldMobRealms.assign(mob, range[0], range[1], random);
            InnerWorldMobRealms.applyNow(mob);
        }
    }
}
