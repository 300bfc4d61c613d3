/*
 * Rolls concrete cultivation for a mob from weighted data: up to one foundation path, then a
 * rolled number of distinct subpaths, each given a realm drawn from its weighted realm options,
 * then skills from each pool, filtered by skills already chosen, required paths and realm score.
 * Rolled paths sit in a map keyed by path id, and skill filtering reads that map, so every path is
 * rolled before any skill. The apply and remove hooks do nothing; the only output is the
 * MobTraitRoll. Every weighted pick goes through select, which draws uniform longs via
 * boundedLong.
 */
package net.dorrinor.ascension.configuration.mob_traits.traits;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.ToLongFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinition;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinitionType;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitRoll;
import net.dorrinor.ascension.configuration.mob_traits.RollableMobTraitDefinition;
import net.dorrinor.ascension.configuration.mob_traits.traits.cultivation_traits.PotentialRealmDefinition;

public record CultivationTraitDefinition(
        Component name,
        List<WeightedPath> foundationPaths,
        List<WeightedPath> subpaths,
        RollRange subpathCount,
        List<SkillPool> skillPools) implements MobTraitDefinition, RollableMobTraitDefinition {
    /**
     * Inclusive count range; the codec limits each end to 0..32 but does not require min to be at
     * most max, which roll handles by swapping.
     */
    public record RollRange(int min, int max) {
        public static final Codec<RollRange> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, 32).fieldOf("min").forGetter(RollRange::min),
                Codec.intRange(0, 32).fieldOf("max").forGetter(RollRange::max)
        ).apply(instance, RollRange::new));

        /**
         * Returns a uniform value in [low, high]; for min 3 and max 1, low is 1 and high is 3, so
         * the result is 1 plus nextInt(3), giving 1, 2 or 3.
         */
        public int roll(RandomSource random) {
            int low = Math.min(min, max);
            int high = Math.max(min, max);
            return low == high ? low : low + random.nextInt(high - low + 1);
        }
    }

    /**
     * A path option with a non-negative weight (default 1) and weighted realm options; with no
     * usable realm option the path is rolled at major 0, minor 0.
     */
    public record WeightedPath(Identifier path, int weight, List<PotentialRealmDefinition> realms) {
        public static final Codec<WeightedPath> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("path").forGetter(WeightedPath::path),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("weight", 1).forGetter(WeightedPath::weight),
                PotentialRealmDefinition.CODEC.listOf().optionalFieldOf("realms", List.of()).forGetter(WeightedPath::realms)
        ).apply(instance, WeightedPath::new));
    }

    /**
     * A skill option; minimumRealmScore is compared with realmScore, which scores the required
     * path, or the highest rolled path when no path is required.
     */
    public record WeightedSkill(
            Identifier skill,
            int weight,
            int minimumRealmScore,
            Optional<Identifier> requiredPath) {
        public static final Codec<WeightedSkill> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("skill").forGetter(WeightedSkill::skill),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("weight", 1).forGetter(WeightedSkill::weight),
                Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("minimum_realm_score", 0)
                        .forGetter(WeightedSkill::minimumRealmScore),
                Identifier.CODEC.optionalFieldOf("requires_path").forGetter(WeightedSkill::requiredPath)
        ).apply(instance, WeightedSkill::new));
    }

    /**
     * A pool rolled on its own; each of its rolls picks one skill from the entries that still pass
     * the filters.
     */
    public record SkillPool(Identifier id, RollRange rolls, List<WeightedSkill> entries) {
        public static final Codec<SkillPool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("id").forGetter(SkillPool::id),
                RollRange.CODEC.fieldOf("rolls").forGetter(SkillPool::rolls),
                WeightedSkill.CODEC.listOf().fieldOf("entries").forGetter(SkillPool::entries)
        ).apply(instance, SkillPool::new));
    }

    @Override
    public MobTraitDefinitionType getType() {
        return AscensionTraitTypes.CULTIVATION_TRAIT_TYPE.get();
    }

    /**
     * All four hooks are empty, so adding or removing this trait has no effect beyond what callers
     * do with the result of roll.
     */
    @Override
    public void applyToSource(OriginSource source, Identifier sourceId) {
        // This trait only provides roll data; nothing is applied to the source.
    }

    @Override
    public void applyToMob(Mob mob) {
        // This trait only provides roll data; nothing is applied to the mob.
    }

    @Override
    public void removeFromSource(OriginSource source, Identifier sourceId) {
        // Nothing is added to an entity source.
    }

    @Override
    public void removeFromMob(Mob mob) {
        // Nothing is added to a mob source.
    }

    @Override
    public MobTraitRoll roll(RandomSource random) {
        return roll(random, foundationPaths, subpaths, subpathCount, skillPools);
    }

    /**
     * Static so the same rolling can run on lists not held in a definition; paths in the result
     * keep the order they were added, foundation first.
     */
    public static MobTraitRoll roll(
            RandomSource random,
            List<WeightedPath> foundationPaths,
            List<WeightedPath> subpaths,
            RollRange subpathCount,
            List<SkillPool> skillPools) {
        // Keyed by path id: a later put for the same id would replace the earlier roll, and
        // containsKey drives both subpath and skill filtering.
        Map<Identifier, MobTraitRoll.PathRoll> paths = new LinkedHashMap<>();

        // At most one foundation path is rolled; none if the list is empty or has no weight.
        WeightedPath foundation = select(foundationPaths, random, WeightedPath::weight);
        if (foundation != null) {
            addPath(paths, foundation, random);
        }

        // Count exclusion means a weighted subpath roll cannot add the same path twice.
        List<WeightedPath> subpathPool = new ArrayList<>(subpaths);
        // The count is an upper bound; the loop stops early once no unchosen subpath with positive
        // weight remains.
        int extraPaths = subpathCount.roll(random);
        for (int i = 0; i < extraPaths; i++) {
            // Drops options whose path is already rolled, including the foundation path if it also
            // appears among the subpaths.
            subpathPool.removeIf(option -> paths.containsKey(option.path()));
            WeightedPath selected = select(subpathPool, random, WeightedPath::weight);
            if (selected == null) {
                break;
            }
            addPath(paths, selected, random);
            subpathPool.removeIf(option -> option.path().equals(selected.path()));
        }

        List<Identifier> skills = new ArrayList<>();
        for (SkillPool skillPool : skillPools) {
            // A fresh copy per pool, so removals never touch the configured list.
            List<WeightedSkill> entries = new ArrayList<>(skillPool.entries());
            int rolls = skillPool.rolls().roll(random);
            for (int i = 0; i < rolls; i++) {
                // Since && binds tighter than ||, an entry is removed if its skill was picked
                // earlier in any pool, or its required path was not rolled, or its minimum score
                // exceeds the realm score; the filter runs again before each roll.
                entries.removeIf(entry ->
                        skills.contains(entry.skill())
                                || entry.requiredPath().isPresent()
                                && !paths.containsKey(entry.requiredPath().get())
                                || entry.minimumRealmScore() > realmScore(paths, entry.requiredPath()));
                WeightedSkill selected = select(entries, random, WeightedSkill::weight);
                if (selected == null) {
                    break;
                }
                skills.add(selected.skill());
                entries.removeIf(entry -> entry.skill().equals(selected.skill()));
            }
        }

        // MobTraitRoll copies both lists, so the result does not share them with this method.
        return new MobTraitRoll(new ArrayList<>(paths.values()), skills);
    }

    /**
     * Scores a path as major times 3 plus minor, so major 2, minor 1 gives 7; a required path that
     * was not rolled gives -1, which fails any minimum, and with no required path and no rolled
     * paths the score is 0.
     */
    private static int realmScore(
            Map<Identifier, MobTraitRoll.PathRoll> rolledPaths,
            Optional<Identifier> requiredPath) {
        if (requiredPath.isPresent()) {
            MobTraitRoll.PathRoll required = rolledPaths.get(requiredPath.get());
            return required == null ? -1 : required.majorRealm() * 3 + required.minorRealm();
        }
        return rolledPaths.values().stream()
                .mapToInt(path -> path.majorRealm() * 3 + path.minorRealm())
                .max()
                .orElse(0);
    }

    private static void addPath(
            Map<Identifier, MobTraitRoll.PathRoll> selected,
            WeightedPath option,
            RandomSource random) {
        // Keeps only realm options with positive weight, non-negative realm and minor bounds, and
        // a max minor no lower than the min.
        List<PotentialRealmDefinition> validRealms = option.realms().stream()
                .filter(realm -> realm.weight() > 0
                        && realm.realm() >= 0
                        && realm.minMinorRealm() >= 0
                        && realm.maxMinorRealm() >= realm.minMinorRealm())
                .toList();
        PotentialRealmDefinition realm = select(validRealms, random, PotentialRealmDefinition::weight);
        int majorRealm = 0;
        int minorRealm = 0;
        if (realm != null
                && realm.realm() >= 0
                && realm.minMinorRealm() >= 0
                && realm.maxMinorRealm() >= realm.minMinorRealm()) {
            majorRealm = realm.realm();
            // Minor realm is uniform over the inclusive range: min 1 and max 3 give bound 3 and a
            // result of 1, 2 or 3; computing the bound in long keeps it from overflowing int.
            minorRealm = realm.minMinorRealm()
                    + (int) boundedLong(random, (long) realm.maxMinorRealm() - realm.minMinorRealm() + 1L);
        }
        selected.put(option.path(), new MobTraitRoll.PathRoll(option.path(), majorRealm, minorRealm));
    }

    /**
     * Weighted pick where negative weights count as zero and sums saturate at Long.MAX_VALUE. With
     * weights 2, 0, 3 the total is 5; a roll of 0 or 1 picks the first entry, 2 to 4 the third,
     * and the zero-weight entry is never picked. Returns null for an empty list or a zero total.
     */
    private static <T> T select(List<T> entries, RandomSource random, ToLongFunction<T> weight) {
        long total = 0L;
        for (T entry : entries) {
            long entryWeight = Math.max(0L, weight.applyAsLong(entry));
            total = total > Long.MAX_VALUE - entryWeight ? Long.MAX_VALUE : total + entryWeight;
        }
        if (total == 0L) {
            return null;
        }

        long roll = boundedLong(random, total);
        long cursor = 0L;
        for (T entry : entries) {
            long entryWeight = Math.max(0L, weight.applyAsLong(entry));
            cursor = cursor > Long.MAX_VALUE - entryWeight ? Long.MAX_VALUE : cursor + entryWeight;
            if (entryWeight > 0L && roll < cursor) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns a uniform long in [0, bound) for a positive bound, and both callers pass at least 1.
     * The unsigned shift gives a non-negative 63-bit value, and values in the last incomplete
     * block, where value - adjusted + bound - 1 overflows to negative, are drawn again so that
     * every remainder is equally likely.
     */
    private static long boundedLong(RandomSource random, long bound) {
        long value;
        long adjusted;
        do {
            value = random.nextLong() >>> 1;
            adjusted = value % bound;
        } while (value - adjusted + bound - 1L < 0L);
        return adjusted;
    }
}
