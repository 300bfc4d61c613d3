/*
 * Periodically spawns cultivator NPCs around villages and pagodas near overworld players. On each
 * qualifying server tick, each living non-spectator player's nearest village point of interest is
 * resolved to a pagoda or village structure, each structure is handled once per pass, and a chance
 * roll decides whether to act. Pagodas are topped up to fixed per-role counts on fixed floors
 * indoors, while plain villages gain at most one NPC per pass, chosen by per-type weights from
 * NpcProfile. Tunables come from npcs/village_spawn_rules.json, cached per resource manager and
 * clamped, with built-in defaults when the file is absent or unreadable.
 */
package net.dorrinor.ascension.common.entities.npc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.entities.AscEntities;
import net.dorrinor.ascension.common.util.ModTags;

@EventBusSubscriber(modid = "ascension")
public final class NpcVillageSpawning {
    /**
     * Identity of the manager the cached rules were read from; a different manager triggers a
     * reload.
     */
    private static ResourceManager cachedManager;
    private static Rules cachedRules = Rules.DEFAULT;

    private NpcVillageSpawning() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Rules are fetched every tick but only re-read when the manager changes; intervalTicks is
        // at least 200, so the modulo never divides by zero.
        Rules rules = rules(event.getServer().getResourceManager());
        if (event.getServer().getTickCount() % rules.intervalTicks() != 0) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (!level.dimension().equals(Level.OVERWORLD)) continue;
            // Created per level, so deduplication covers one pass only.
            Set<BlockPos> checkedVillages = new HashSet<>();
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator() || !player.isAlive()) continue;
                Optional<BlockPos> nearbyPoi = level.getPoiManager()
                        .findClosest(holder -> holder.is(PoiTypeTags.VILLAGE),
                                player.blockPosition(), rules.searchRadius(), PoiManager.Occupancy.ANY);
                if (nearbyPoi.isEmpty()) continue;
                BlockPos poi = nearbyPoi.get();
                // The pagoda tag is checked first, so a point inside a pagoda that also counts as
                // a village is handled as a pagoda.
                StructureStart pagoda = level.structureManager().getStructureWithPieceAt(poi, ModTags.Structures.PAGODAS);
                StructureStart village = pagoda.isValid() ? pagoda
                        : level.structureManager().getStructureWithPieceAt(poi, StructureTags.VILLAGE);
                if (!village.isValid()) continue;
                BlockPos villageCenter = village.getBoundingBox().getCenter();
                // Each village is handled at most once per pass, even with several players nearby
                if (!checkedVillages.add(villageCenter)) continue;
                // The village is marked checked before this roll, so a failed roll is not retried
                // for another nearby player in the same pass. With the default 65, rolls 0..64
                // proceed.
                if (level.getRandom().nextInt(100) >= rules.spawnChancePercent()) continue;
                if (pagoda.isValid()) {
                    populatePagoda(level, player, pagoda, villageCenter, rules);
                    continue;
                }
                attemptSpawn(level, player, poi, village, villageCenter, rules);
            }
        }
    }

    /**
     * Adds at most one NPC to a plain village, only when both the village total and the chosen
     * type's own cap leave room.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void attemptSpawn(ServerLevel level, ServerPlayer player, BlockPos poi, StructureStart village,
                                     BlockPos villageCenter, Rules rules) {
        AABB area = new AABB(villageCenter).inflate(rules.populationRadius(), 64.0, rules.populationRadius());
        // Residents are living non-guard cultivators anchored to this center, or anchorless ones
        // within populationRadius (3D distance) of it; NPCs anchored to another village are not
        // counted even inside the box.
        List<CultivatorNpcEntity> residents = level.getEntitiesOfClass(CultivatorNpcEntity.class, area,
                resident -> resident.isAlive() && !resident.isSummonedGuard()
                        && (villageCenter.equals(resident.getVillageAnchor())
                        || resident.getVillageAnchor() == null
                        && resident.blockPosition().distSqr(villageCenter) <= (double) rules.populationRadius()
                        * rules.populationRadius()));
        if (residents.size() >= rules.maxPerVillage()) return;
        List<Variant> variants = new ArrayList<>();
        int totalWeight = 0;
        for (Variant variant : List.of(
                new Variant("male_cultivator", (EntityType) AscEntities.MALE_CULTIVATOR.get()),
                new Variant("female_cultivator", (EntityType) AscEntities.FEMALE_CULTIVATOR.get()),
                new Variant("young_master", (EntityType) AscEntities.YOUNG_MASTER.get()))) {
            // A type with zero weight or zero cap is never offered, and one whose count already
            // meets its cap is skipped too.
            NpcProfile.VillageSpawn settings = NpcProfile.load(level, variant.id()).villageSpawn();
            if (settings.weight() <= 0 || settings.maxPerVillage() <= 0) continue;
            long count = residents.stream().filter(resident -> resident.getNpcType().equals(variant.id())).count();
            if (count >= settings.maxPerVillage()) continue;
            variants.add(variant);
            totalWeight += settings.weight();
        }
        if (totalWeight <= 0) return;
        // Weighted random pick among the variants that still have room
        int roll = level.getRandom().nextInt(totalWeight);
        Variant selected = variants.getFirst();
        for (Variant variant : variants) {
            selected = variant;
            roll -= NpcProfile.load(level, variant.id()).villageSpawn().weight();
            if (roll < 0) break;
        }

        for (int attempt = 0; attempt < rules.attemptsPerSpawn(); attempt++) {
            // Offsets span -spawnRadius..spawnRadius; with the default 19, nextInt(39) yields
            // 0..38, shifted to -19..19.
            int x = poi.getX() + level.getRandom().nextInt(rules.spawnRadius() * 2 + 1) - rules.spawnRadius();
            int z = poi.getZ() + level.getRandom().nextInt(rules.spawnRadius() * 2 + 1) - rules.spawnRadius();
            // Candidates must stay within the village bounding box widened by 4 blocks on x and z.
            if (x < village.getBoundingBox().minX() - 4 || x > village.getBoundingBox().maxX() + 4
                    || z < village.getBoundingBox().minZ() - 4 || z > village.getBoundingBox().maxZ() + 4) continue;
            // Columns in chunks not currently loaded are skipped before any heightmap or block
            // read.
            if (!level.getChunkSource().hasChunk(x >> 4, z >> 4)) continue;
            // y is the first free block above the surface, ignoring leaves; it must then have air
            // at foot and head height, no fluid and a sturdy top face below.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (pos.getY() <= level.getMinY() + 1 || pos.getY() >= level.getMaxY() - 2) continue;
            if (pos.distSqr(player.blockPosition()) < (double) rules.minPlayerDistance() * rules.minPlayerDistance()) continue;
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) continue;
            if (!level.getFluidState(pos).isEmpty()) continue;
            if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) continue;
            CultivatorNpcEntity npc = selected.type().create(level, EntitySpawnReason.NATURAL);
            // A failed entity creation ends the whole spawn rather than trying another spot.
            if (npc == null) return;
            npc.snapTo(x + 0.5, y, z + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            // The collision check uses the entity's box after positioning; a blocked spot just
            // moves on to the next attempt.
            if (!level.noCollision(npc, npc.getBoundingBox())) continue;
            EventHooks.finalizeMobSpawn(npc, level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
            // Anchoring to the village center is what later resident counts match on.
            npc.setVillageHome(pos, villageCenter, NpcProfile.load(level, selected.id()).villageSpawn().homeRadius());
            level.addFreshEntity(npc);
            return;
        }
    }

    /**
     * Fills each pagoda role up to its fixed max, counting only residents anchored to this
     * pagoda's center, and moves to the next role as soon as one spawn fails.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void populatePagoda(ServerLevel level, ServerPlayer player, StructureStart pagoda,
                                       BlockPos center, Rules rules) {
        AABB area = new AABB(center).inflate(rules.populationRadius(), 64.0, rules.populationRadius());
        List<CultivatorNpcEntity> residents = level.getEntitiesOfClass(CultivatorNpcEntity.class, area,
                resident -> resident.isAlive() && !resident.isSummonedGuard() && center.equals(resident.getVillageAnchor()));
        // Each entry is id, type, max count, floor offset above the pagoda's lowest y, and
        // horizontal radius from the center; e.g. sect_master spawns alone at minY + 20 within 10
        // blocks.
        for (PagodaVariant variant : List.of(
                new PagodaVariant("sect_master", (EntityType) AscEntities.SECT_MASTER.get(), 1, 20, 10),
                new PagodaVariant("sect_elder", (EntityType) AscEntities.SECT_ELDER.get(), 2, 12, 16),
                new PagodaVariant("young_master", (EntityType) AscEntities.YOUNG_MASTER.get(), 1, 12, 16),
                new PagodaVariant("male_cultivator", (EntityType) AscEntities.MALE_CULTIVATOR.get(), 2, 4, 18),
                new PagodaVariant("female_cultivator", (EntityType) AscEntities.FEMALE_CULTIVATOR.get(), 2, 4, 18))) {
            long count = residents.stream().filter(resident -> resident.getNpcType().equals(variant.id())).count();
            // count is incremented locally, so each role loop ends after reaching max or at the
            // first failed spawn.
            while (count < variant.max()) {
                CultivatorNpcEntity npc = spawnPagodaNpc(level, player, pagoda, center, variant, rules);
                if (npc == null) break;
                residents.add(npc);
                count++;
            }
        }
    }

    private static CultivatorNpcEntity spawnPagodaNpc(ServerLevel level, ServerPlayer player, StructureStart pagoda,
                                                      BlockPos center, PagodaVariant variant, Rules rules) {
        // The floor is fixed per role; only x and z are randomised across the 64 attempts.
        int y = pagoda.getBoundingBox().minY() + variant.floor();
        for (int attempt = 0; attempt < 64; attempt++) {
            int x = center.getX() + level.getRandom().nextInt(variant.radius() * 2 + 1) - variant.radius();
            int z = center.getZ() + level.getRandom().nextInt(variant.radius() * 2 + 1) - variant.radius();
            if (!level.getChunkSource().hasChunk(x >> 4, z >> 4)) continue;
            BlockPos pos = new BlockPos(x, y, z);
            if (!pagoda.getBoundingBox().isInside(pos)) continue;
            if (pos.distSqr(player.blockPosition()) < (double) rules.minPlayerDistance() * rules.minPlayerDistance()) continue;
            // canSeeSky rejects spots open to the sky, keeping pagoda NPCs under cover on their
            // floor.
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()
                    || level.canSeeSky(pos) || !level.getFluidState(pos).isEmpty()
                    || !level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP))
                continue;
            CultivatorNpcEntity npc = variant.type().create(level, EntitySpawnReason.NATURAL);
            if (npc == null) return null;
            npc.snapTo(x + 0.5, y, z + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            if (!level.noCollision(npc, npc.getBoundingBox())) continue;
            EventHooks.finalizeMobSpawn(npc, level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
            npc.setVillageHome(pos, center, NpcProfile.load(level, variant.id()).villageSpawn().homeRadius());
            level.addFreshEntity(npc);
            return npc;
        }
        // null after 64 failed attempts tells populatePagoda to stop filling this role.
        return null;
    }

    /**
     * Synchronized over the shared static cache fields.
     */
    private static synchronized Rules rules(ResourceManager manager) {
        // Rules are reloaded only when the resource manager changes
        if (manager == cachedManager) return cachedRules;
        cachedManager = manager;
        // Reset before parsing so a missing file or a parse failure leaves the defaults rather
        // than values from the previous manager.
        cachedRules = Rules.DEFAULT;
        try {
            Optional<Resource> resource =
                    manager.getResource(AscensionCraft.prefix("npcs/village_spawn_rules.json"));
            if (resource.isPresent()) {
                try (InputStreamReader reader = new InputStreamReader(resource.get().open(),
                        StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Each value is first clamped to 0..max by number, then some get a floor; e.g.
                    // interval_ticks 50 becomes 200 and 100000 becomes 72000, while
                    // spawn_chance_percent 0 turns spawning off.
                    cachedRules = new Rules(Math.max(200, number(json, "interval_ticks", 1000, 72_000)),
                            number(json, "spawn_chance_percent", 65, 100),
                            Math.max(1, number(json, "max_per_village", 5, 24)),
                            Math.max(16, number(json, "search_radius", 48, 128)),
                            Math.max(48, number(json, "population_radius", 96, 192)),
                            Math.max(4, number(json, "spawn_radius", 19, 48)),
                            number(json, "min_player_distance", 8, 40),
                            Math.max(1, number(json, "attempts_per_spawn", 16, 64)));
                }
            }
        } catch (Exception exception) {
            AscensionCraft.LOGGER.warn("Unable to load NPC village spawning rules", exception);
        }
        return cachedRules;
    }

    /**
     * Missing keys give the fallback, values that cannot be read as an int throw and also give the
     * fallback, and present numbers are clamped to 0..max, so negatives become 0.
     */
    private static int number(JsonObject json, String name, int fallback, int max) {
        try {
            return json.has(name) ? Math.clamp(json.get(name).getAsInt(), 0, max) : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private record Variant(String id, EntityType<CultivatorNpcEntity> type) {
    }

    private record PagodaVariant(String id, EntityType<CultivatorNpcEntity> type, int max, int floor, int radius) {
    }

    private record Rules(int intervalTicks, int spawnChancePercent, int maxPerVillage, int searchRadius,
                         int populationRadius, int spawnRadius, int minPlayerDistance, int attemptsPerSpawn) {
        /**
         * Defaults equal the fallbacks passed to number, so a missing key and a missing file give
         * the same values.
         */
        private static final Rules DEFAULT = new Rules(1000, 65, 5, 48, 96, 19, 8, 16);
    }
}
