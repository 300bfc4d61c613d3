/*
 * Defines a data-driven technique whose instance data is empty and which grants stats through two
 * mechanisms tied to path realms. Threshold bonuses in realmStatGrowth switch on once a path
 * reaches a set realm. Per-realm rates in statsPerRealm scale a flat modifier by every stage
 * reached and a multiplier modifier by each major realm reached, both capped by the optional
 * maxRealm/maxMinorRealm limit. onAdded and onRemoved bring both mechanisms in line with the
 * player's current realms. updateRealmStatGrowth, called by TechniqueRealmStatEvents on realm and
 * path changes, applies only the difference between the old and new realm.
 */
package net.dorrinor.ascension.impl.core.technique;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionList;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueData;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueInstance;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.datapack.technique.AscensionTechniqueTypes;
import net.dorrinor.zenithlib.stats.Stat;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;

import org.jspecify.annotations.Nullable;

public class SimpleTechnique implements Technique<SimpleTechnique.Data> {

    /**
     * Data holds nothing, so this handler reads a fresh instance and writes nothing.
     */
    private static final SerializerHandler<Data> SERIALIZER_HANDLER = new DataSerializerHandler();
    private static final SyncHandler<Data> SYNC_HANDLER = new SyncHandler.UnitSyncHandler<>();

    private final Component name;
    private final Component description;
    private final ProgressActionList onAddedActions;
    private final List<TechniqueRealmStatBonus> realmStatGrowth;
    private final Map<Identifier, TechniqueRealmStatRate> statsPerRealm;
    private final List<Identifier> cultivationPaths;
    private final Optional<Integer> maxRealm;
    private final Optional<Integer> maxMinorRealm;
    private final Optional<AscensionItemTooltipDefinition> itemTooltip;
    private final RequirementHolder requirements;

    public SimpleTechnique(
            Component name,
            Component description,
            ProgressActionList onAddedActions,
            List<TechniqueRealmStatBonus> realmStatGrowth,
            Map<Identifier, TechniqueRealmStatRate> statsPerRealm,
            List<Identifier> cultivationPaths,
            Optional<Integer> maxRealm,
            Optional<Integer> maxMinorRealm,
            Optional<AscensionItemTooltipDefinition> itemTooltip,
            RequirementHolder requirements
    ) {
        this.name = name;
        this.description = description;
        // Absent fields fall back to empty values and collections are kept as immutable copies, so
        // the rest of the class can iterate and query them without null checks.
        this.onAddedActions = onAddedActions == null ? ProgressActionList.EMPTY : onAddedActions;
        this.realmStatGrowth = realmStatGrowth == null ? List.of() : List.copyOf(realmStatGrowth);
        this.statsPerRealm = statsPerRealm == null ? Map.of() : Map.copyOf(statsPerRealm);
        this.cultivationPaths = cultivationPaths == null ? List.of() : List.copyOf(cultivationPaths);
        this.maxRealm = maxRealm == null ? Optional.empty() : maxRealm;
        this.maxMinorRealm = maxMinorRealm == null ? Optional.empty() : maxMinorRealm;
        this.itemTooltip = itemTooltip == null ? Optional.empty() : itemTooltip;
        this.requirements = requirements == null ? RequirementHolder.EMPTY : requirements;
    }

    public ProgressActionList getOnAddedActions() { return onAddedActions; }
    public List<TechniqueRealmStatBonus> getRealmStatGrowth() { return realmStatGrowth; }
    public Map<Identifier, TechniqueRealmStatRate> getStatsPerRealm() { return statsPerRealm; }
    public List<Identifier> getCultivationPaths() { return cultivationPaths; }
    public Optional<Integer> getMaxRealm() { return maxRealm; }
    public Optional<Integer> getMaxMinorRealm() { return maxMinorRealm; }

    /**
     * Uses the instance's own path id and definition, so a path this technique does not list in
     * cultivationPaths yields no limit.
     */
    public @Nullable Realm getCultivationLimit(PathInstance<?> instance) {
        return getCultivationLimit(instance.getPathId(), instance.getPath());
    }

    private @Nullable Realm getCultivationLimit(Identifier id, Path<?> path) {
        // There is no limit when the technique has no major cap or does not cultivate this path.
        if (maxRealm.isEmpty() || !cultivationPaths.contains(id)) return null;
        int major = maxRealm.get();
        // A cap at or above the path's highest major realm can never bind, so it counts as no
        // limit.
        if (major >= path.getMaxMajorRealm()) return null;
        // The minor cap defaults to the last minor realm of the capped major and never exceeds it;
        // for example maxRealm 2 with maxMinorRealm 12, on a path whose major 2 ends at minor 8,
        // gives Realm 2/8.
        int minor = Math.min(maxMinorRealm.orElseGet(() -> path.getMaxMinorRealm(major)), path.getMaxMinorRealm(major));
        return Realm.of(major, minor);
    }

    @Override public RequirementHolder requirements() { return requirements; }
    @Override public TechniqueType getType() { return AscensionTechniqueTypes.SIMPLE_TECHNIQUE_TYPE.get(); }
    @Override public Component getName(@Nullable Data data) { return name; }
    @Override public Component getDescription(@Nullable Data data) { return description; }
    @Override public Optional<AscensionItemTooltipDefinition> itemTooltip() { return itemTooltip; }

    @Override
    public void onAdded(OriginSource source, TechniqueInstance<Data> instance) {
        // Actions run before stats are granted here, while onRemoved strips the stats first and
        // runs the actions last, mirroring this order.
        runActions(source, instance, ProgressDirection.UP);
        applyOwnedRealmStatGrowth(source, instance.getTechniqueId(), ProgressDirection.UP);
        applyOwnedPerRealmStats(source, instance.getTechniqueId(), true);
    }

    @Override
    public void onRemoved(OriginSource source, TechniqueInstance<Data> instance) {
        applyOwnedRealmStatGrowth(source, instance.getTechniqueId(), ProgressDirection.DOWN);
        applyOwnedPerRealmStats(source, instance.getTechniqueId(), false);
        runActions(source, instance, ProgressDirection.DOWN);
    }

    @Override public Data newData(net.minecraft.core.RegistryAccess access) { return new Data(); }
    @Override public SerializerHandler<Data> serializerHandler() { return SERIALIZER_HANDLER; }
    @Override public SyncHandler<Data> syncHandler() { return SYNC_HANDLER; }

    /**
     * Grants or takes away each threshold bonus whose realm the player's path has already reached;
     * a path the player lacks or has not started (major realm below zero) is skipped and counts as
     * having unlocked nothing.
     */
    private void applyOwnedRealmStatGrowth(OriginSource source, Identifier id, ProgressDirection direction) {
        for (TechniqueRealmStatBonus bonus : realmStatGrowth) {
            PathInstance<?> path = AscensionOriginSourceHelper.getPathInstance(source, bonus.path());
            if (path == null || path.getCurrentMajorRealm() < 0) continue;
            if (path.getCurrentRealm().compareTo(bonus.realm()) >= 0) bonus.apply(source, id, direction);
        }
    }

    /**
     * Refreshes per-realm rates first, then toggles a threshold bonus on this path only when the
     * change crosses its threshold, so a bonus is not applied twice. For example a bonus at 1/0
     * with old realm 0/5 and new realm 1/2 is applied UP, while 1/2 to 1/4 does nothing. A null
     * realm counts as below every threshold, and thresholds use the unclamped realms.
     */
    public void updateRealmStatGrowth(OriginSource source, Identifier id, Identifier pathId, @Nullable Realm oldRealm, @Nullable Realm newRealm) {
        updatePerRealmStats(source, id, pathId, oldRealm, newRealm);
        for (TechniqueRealmStatBonus bonus : realmStatGrowth) {
            if (!bonus.path().equals(pathId)) continue;
            boolean oldUnlocked = oldRealm != null && oldRealm.compareTo(bonus.realm()) >= 0;
            boolean newUnlocked = newRealm != null && newRealm.compareTo(bonus.realm()) >= 0;
            if (oldUnlocked == newUnlocked) continue;
            ProgressDirection direction = newUnlocked ? ProgressDirection.UP : ProgressDirection.DOWN;
            bonus.apply(source, id, direction);
        }
    }

    private void applyOwnedPerRealmStats(OriginSource source, Identifier id, boolean adding) {
        // Collects each distinct path the rates grow on, using the first cultivation path for
        // rates without their own path; rates with neither are dropped.
        Set<Identifier> pathIds = new HashSet<>();
        for (TechniqueRealmStatRate rate : statsPerRealm.values())
            (rate.path().isPresent() ? rate.path() : cultivationPaths.isEmpty() ? Optional.<Identifier>empty() : Optional.of(cultivationPaths.getFirst())).ifPresent(pathIds::add);
        for (Identifier pathId : pathIds) {
            PathInstance<?> path = AscensionOriginSourceHelper.getPathInstance(source, pathId);
            Realm realm = path == null || path.getCurrentMajorRealm() < 0 ? null : path.getCurrentRealm();
            // Adding moves from no realm to the current one and removing does the reverse, so
            // updatePerRealmStats sets or clears the full amount in one step; an unstarted path
            // gives null to null, which changes nothing.
            updatePerRealmStats(source, id, pathId, adding ? null : realm, adding ? realm : null);
        }
    }

    /**
     * Changes the whole stage span in one calculation.
     */
    private void updatePerRealmStats(OriginSource source, Identifier id, Identifier pathId, @Nullable Realm oldRealm, @Nullable Realm newRealm) {
        if (statsPerRealm.isEmpty()) return;
        PathInstance<?> pathInstance = AscensionOriginSourceHelper.getPathInstance(source, pathId);
        // The path definition comes from the player's instance, or from the registry when the
        // player holds no instance of this path.
        Path<?> path = pathInstance == null ? CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, pathId, source.getRegistryAccess()) : pathInstance.getPath();
        if (path == null) return;
        Realm limit = getCultivationLimit(pathId, path);
        // Both ends are clamped to the cultivation limit, so progress past the cap adds no growth
        // and a change lying wholly above the cap becomes a no-op at the equality check.
        oldRealm = clamp(oldRealm, limit);
        newRealm = clamp(newRealm, limit);
        if (Objects.equals(oldRealm, newRealm)) return;
        // Flat growth counts every minor stage reached across all majors, while multiplier growth
        // counts only the major realms reached.
        int oldFlatStages = stages(oldRealm, path);
        int newFlatStages = stages(newRealm, path);
        int oldMajorStages = oldRealm == null ? 0 : oldRealm.majorRealm();
        int newMajorStages = newRealm == null ? 0 : newRealm.majorRealm();
        for (var entry : statsPerRealm.entrySet()) {
            Optional<Identifier> rawPath = entry.getValue().path();
            Identifier growthPath = rawPath.isPresent() ? rawPath.get() : cultivationPaths.isEmpty() ? null : cultivationPaths.getFirst();
            // Only rates growing on this path are touched, with the same first-cultivation-path
            // fallback as applyOwnedPerRealmStats.
            if (!pathId.equals(growthPath)) continue;
            Stat stat = ZenithStatHelper.stat(entry.getKey());
            if (stat == null) continue;
            TechniqueRealmStatRate rate = entry.getValue();
            Identifier flatId = modifierId(id, pathId, entry.getKey(), "minor_flat");
            Identifier percentId = modifierId(id, pathId, entry.getKey(), "major_percent");
            // The old modifier is removed by its fixed id and replaced with the total for the new
            // stage count rather than a delta, so repeated updates cannot stack; at zero stages it
            // is only removed. For example flat 2 at 21 stages gives one flat modifier of 42.
            if (rate.flat() != 0 && oldFlatStages != newFlatStages) {
                source.removeStatModifier(stat, flatId);
                if (newFlatStages > 0) source.addFlatStatModifier(stat, Modifier.flat(flatId, 0, rate.flat() * newFlatStages));
            }
            if (rate.multiplier() != 0 && oldMajorStages != newMajorStages) {
                source.removeStatModifier(stat, percentId);
                if (newMajorStages > 0) source.addMultiplierStatModifier(stat, Modifier.multiplier(percentId, 0, rate.multiplier() * newMajorStages));
            }
        }
        // The stat holder is refreshed once, after all modifiers have changed.
        source.updateEntityStatHolder();
    }

    private static @Nullable Realm clamp(@Nullable Realm realm, @Nullable Realm limit) {
        // An unstarted path (major below zero) counts as no realm; otherwise the realm is capped
        // at the limit when there is one.
        if (realm == null || realm.majorRealm() < 0) return null;
        return limit == null || realm.compareTo(limit) <= 0 ? realm : limit;
    }

    private static int stages(@Nullable Realm realm, Path<?> path) {
        if (realm == null) return 0;
        // Flattens a realm into a stage count: its minor realm plus the size of each full major
        // before it. With minor realms 0 to 8 in every major, realm 2/3 gives 3 + 9 + 9 = 21.
        int result = realm.minorRealm();
        for (int i = 0; i < realm.majorRealm(); i++) result += path.getMaxMinorRealm(i) + 1;
        return result;
    }

    private static Identifier modifierId(Identifier id, Identifier pathId, Identifier statId, String type) {
        // The id encodes technique, path, stat and kind, so each combination owns one modifier
        // that later updates can find and replace.
        return Identifier.fromNamespaceAndPath("ascension", "technique_growth/" + id.getNamespace() + "/" + id.getPath() + "/" + pathId.getNamespace() + "/" + pathId.getPath() + "/" + statId.getNamespace() + "/" + statId.getPath() + "/" + type);
    }

    private void runActions(OriginSource source, TechniqueInstance<Data> instance, ProgressDirection direction) {
        // The same action list serves both adding and removing; only the direction passed differs.
        onAddedActions.run(source, instance.getTechniqueId(), instance.getData(), direction, instance.getTechniqueId().getPath());
    }

    /**
     * Carries no fields, so serialization has nothing to store.
     */
    public static final class Data implements TechniqueData {}

    private static final class DataSerializerHandler implements SerializerHandler<Data> {
        @Override
        public Data read(ValueInput input, net.minecraft.core.RegistryAccess access) {
            // Ignores the input and returns a new empty Data.
            return new Data();
        }

        @Override
        public void write(Data data, ValueOutput output, net.minecraft.core.RegistryAccess access) { }
    }
}
