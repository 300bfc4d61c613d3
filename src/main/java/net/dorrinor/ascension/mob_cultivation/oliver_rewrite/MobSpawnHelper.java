/*
 * Gives mobs their configuration when they join a server level. A reload listener captures the
 * resource manager and clears the per-type cache. getConfig reads a type's own JSON file lazily,
 * at most once per reload, and otherwise asks the fallback profiles. A mob without a holder gets
 * an instance rolled by generateInstance: traits, then pools, then the cultivation rolls merged by
 * path. That instance is then applied to the mob and to its source. The order matters: the reload
 * must supply a manager before any type file can load.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitRoll;
import net.dorrinor.ascension.configuration.mobs.MobConfiguration;
import net.dorrinor.ascension.configuration.mobs.MobFallbackConfigurations;
import net.dorrinor.ascension.configuration.mobs.MobTraitPool;
import net.dorrinor.ascension.configuration.mobs.MobTraitPoolEntry;
import net.dorrinor.ascension.configuration.mobs.PotentialTrait;

import org.jspecify.annotations.Nullable;

/**
 * Finds a mob's configuration, rolls it into an instance and gives it to the mob when it joins a
 * level. A type's own configuration is read from
 * {@code ascension:ascension/config/mob_configurations/<type namespace>/<type path>.json}; other
 * types use the fallback profiles.
 */
@EventBusSubscriber(modid = "ascension")
public final class MobSpawnHelper {
    /**
     * Written by the reload listener and read in load; volatile makes the newest manager visible
     * to the reading thread.
     */
    private static volatile @Nullable ResourceManager resources;
    /** Per-type configurations read since the last reload; empty when the type has no file. */
    private static final Map<EntityType<?>, Optional<MobConfiguration>> TYPE_CONFIGURATIONS = new ConcurrentHashMap<>();

    private MobSpawnHelper() {}

    @SubscribeEvent
    public static void registerReloadListener(AddServerReloadListenersEvent event) {
        // On each reload the manager is replaced and the cache cleared, so every type's file is
        // read again when next needed.
        event.addListener(AscensionCraft.prefix("mob_cultivation_types"), (ResourceManagerReloadListener) manager -> {
            resources = manager;
            TYPE_CONFIGURATIONS.clear();
        });
    }

    /**
     * A mob joining a server level with a configuration gets an instance rolled, unless it already
     * holds one (a loaded mob, or one given a realm before it joined), and has it applied.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client levels and non-mob entities are ignored.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) return;
        // hasData is checked first because getConfigHolder would create an empty holder, and a mob
        // without a configuration should get none.
        if (!hasConfigHolder(mob)) {
            MobConfiguration config = getConfig(mob);
            if (config == null) return;
            // The mob's own random source rolls the instance, with no forced pool entries.
            getConfigHolder(mob).setMobConfigurationInstance(generateInstance(config, mob, mob.getRandom(), Map.of()));
        }
        MobConfigurationHolder holder = getConfigHolder(mob);
        // Both apply calls are guarded by the holder's flags, so a mob that joins again (after
        // loading or a dimension change) is not given anything twice.
        holder.applyConfigurationToEntity();
        holder.applyConfigurationToSource();
    }

    public static boolean hasConfig(Mob mob) {
        return getConfig(mob) != null;
    }

    /** The type's own configuration, else the fallback profile for it; null when neither applies. */
    public static @Nullable MobConfiguration getConfig(Mob mob) {
        // computeIfAbsent caches Optional.empty for types with no file, so the lookup happens once
        // per reload; the fallback is not cached and is computed on every call.
        return TYPE_CONFIGURATIONS.computeIfAbsent(mob.getType(), MobSpawnHelper::load)
                .orElseGet(() -> MobFallbackConfigurations.get(mob));
    }

    public static boolean hasConfigHolder(Mob mob) {
        return mob.hasData(AscensionAttachments.MOB_CONFIG_HOLDER);
    }

    /** The mob's holder, made empty on first use. */
    public static MobConfigurationHolder getConfigHolder(Mob mob) {
        return mob.getData(AscensionAttachments.MOB_CONFIG_HOLDER);
    }

    /**
     * Rolls the configuration's traits, then each pool (a forced entry id for a pool is picked once
     * in place of its rolls), then the cultivation of the configuration and of every picked entry.
     * When two cultivation rolls give the same path, the higher realm is kept.
     */
    public static MobConfigurationInstance generateInstance(MobConfiguration config, Mob mob, RandomSource random,
                                                            Map<Identifier, String> forcedSelections) {
        List<MobConfigurationInstance.PoolSelection> selections = new ArrayList<>();
        List<ResolvedMobTrait> traits = new ArrayList<>();
        List<MobTraitRoll> cultivation = new ArrayList<>();
        // The configuration's own cultivation is rolled first, so its paths come first in the
        // merged order and win realm ties.
        cultivation.add(config.cultivation().roll(random));
        rollTraits(config.traits(), mob, random, traits);

        for (MobTraitPool pool : config.pools()) {
            // A forced id that matches no entry leaves forcedEntry null, and the pool is rolled
            // normally.
            String forced = forcedSelections.get(pool.id());
            MobTraitPoolEntry forcedEntry = forced == null ? null
                    : pool.entries().stream().filter(entry -> entry.id().equals(forced)).findFirst().orElse(null);
            List<MobTraitPoolEntry> picked = new ArrayList<>();
            if (forcedEntry != null) {
                picked.add(forcedEntry);
            } else {
                // An exclusive pool picks each entry at most once.
                List<MobTraitPoolEntry> candidates = new ArrayList<>(pool.entries());
                // Example: rolls 3 in an exclusive pool with two weighted entries picks both, then
                // select returns null and the loop stops. A non-exclusive pool can pick the same
                // entry twice and add its traits twice.
                for (int i = 0; i < pool.rolls(); i++) {
                    MobTraitPoolEntry entry = select(candidates, mob, random);
                    if (entry == null) break;
                    picked.add(entry);
                    if (pool.exclusive()) candidates.remove(entry);
                }
            }
            for (MobTraitPoolEntry entry : picked) {
                selections.add(new MobConfigurationInstance.PoolSelection(pool.id(), entry.id()));
                rollTraits(entry.traits(), mob, random, traits);
                // Only entries that carry cultivation rules add a roll to be merged.
                entry.cultivation().ifPresent(rules -> cultivation.add(rules.roll(random)));
            }
        }
        return new MobConfigurationInstance(selections, traits, merge(cultivation));
    }

    private static void rollTraits(List<PotentialTrait> potential, Mob mob, RandomSource random, List<ResolvedMobTrait> into) {
        for (PotentialTrait trait : potential) {
            // A null result (no trait produced) is skipped.
            ResolvedMobTrait resolved = trait.generateInstance(random, mob.registryAccess());
            if (resolved != null) into.add(resolved);
        }
    }

    /** Weighted pick by each entry's weight for this mob; null when no entry has weight. */
    private static @Nullable MobTraitPoolEntry select(List<MobTraitPoolEntry> entries, Mob mob, RandomSource random) {
        // The weights are summed in a long, so a large total cannot overflow an int.
        long total = 0L;
        for (MobTraitPoolEntry entry : entries) total += entry.getWeight(mob);
        // A zero or negative total, including an empty candidate list, returns null and ends the
        // pool's rolls.
        if (total <= 0L) return null;
        // The roll is uniform in 0 up to total minus one. With weights 3 and 1 the total is 4:
        // rolls 0 to 2 pick the first entry and 3 picks the second. A weight-0 entry never drops
        // the roll below zero, so it is never picked.
        long roll = (long) (random.nextDouble() * total);
        for (MobTraitPoolEntry entry : entries) {
            roll -= entry.getWeight(mob);
            if (roll < 0L) return entry;
        }
        return null;
    }

    /**
     * LinkedHashMap keeps the order in which paths are first seen. When realms are equal, the
     * earlier roll stays; with major 2 minor 1 followed by major 2 minor 3, the second is kept.
     */
    private static MobTraitRoll merge(List<MobTraitRoll> rolls) {
        Map<Identifier, MobTraitRoll.PathRoll> paths = new LinkedHashMap<>();
        List<Identifier> skills = new ArrayList<>();
        for (MobTraitRoll roll : rolls) {
            for (MobTraitRoll.PathRoll path : roll.paths()) {
                paths.merge(path.path(), path, (a, b) ->
                        b.majorRealm() > a.majorRealm() || b.majorRealm() == a.majorRealm() && b.minorRealm() > a.minorRealm() ? b : a);
            }
            // Skills are deduplicated and keep their first-seen order.
            for (Identifier skill : roll.skills()) if (!skills.contains(skill)) skills.add(skill);
        }
        return new MobTraitRoll(new ArrayList<>(paths.values()), skills);
    }

    private static Optional<MobConfiguration> load(EntityType<?> type) {
        ResourceManager manager = resources;
        Identifier typeId = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // Before the first reload, or for an unregistered type, the result is empty, and the cache
        // keeps it until the next reload.
        if (manager == null || typeId == null) return Optional.empty();
        // For example, type minecraft:zombie maps to
        // ascension/config/mob_configurations/minecraft/zombie.json under the mod's namespace.
        Identifier id = AscensionCraft.prefix("ascension/config/mob_configurations/" + typeId.getNamespace() + "/" + typeId.getPath() + ".json");
        try {
            Optional<Resource> resource = manager.getResource(id);
            if (resource.isEmpty()) return Optional.empty();
            try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                // getOrThrow turns a codec error into an exception, which is handled by the catch
                // below.
                return Optional.of(MobConfiguration.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow());
            }
        } catch (Exception exception) {
            // A broken file is logged and cached as empty, so the type uses its fallback and is
            // not retried until the next reload.
            AscensionCraft.LOGGER.error("Unable to load mob configuration {}", id, exception);
            return Optional.empty();
        }
    }
}
