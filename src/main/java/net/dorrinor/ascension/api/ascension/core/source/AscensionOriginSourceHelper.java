/*
 * Static entry points onto an entity's OriginSource for paths, skills, techniques, physique,
 * bloodlines and golden cores, plus path-bonus modifiers kept on the entity itself. Each change
 * fetches the matching holder from the source, updates it, runs the instance's hooks and its
 * effects on every attached entity, posts an event where one exists, and flags that data source
 * through the entity's data attachment. Paths, skills and golden cores are shared through owner
 * claims and leave only when their last claim goes; techniques, physique and bloodlines are held
 * once. Readers hand back copies or empty values.
 */
package net.dorrinor.ascension.api.ascension.core.source;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineData;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineHolder;
import net.dorrinor.ascension.api.ascension.core.bloodline.BloodlineInstance;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.ascension.core.golden_core.data_source.GoldenCoreHolder;
import net.dorrinor.ascension.api.ascension.core.path.PathData;
import net.dorrinor.ascension.api.ascension.core.path.PathHolder;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.physique.PhysiqueHolder;
import net.dorrinor.ascension.api.ascension.core.physique.PhysiqueInstance;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.data_source.SkillHolder;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueHolder;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueInstance;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationInstance;
import net.dorrinor.ascension.api.ascension.event.path.PathAddedEvent;
import net.dorrinor.ascension.api.ascension.event.path.PathRemovedEvent;
import net.dorrinor.ascension.api.ascension.event.skill.SkillEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSourcePatch;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.impl.core.connection.AcquisitionRequirements;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;

import org.jspecify.annotations.Nullable;

/**
 * Reads and changes what an entity has cultivated through its origin source. Every change runs the
 * hooks of what was added or removed (onAdded/onRemoved, entity effects, events) and marks the data
 * source for the next sync. A null source reads as holding nothing and refuses every change.
 */
public final class AscensionOriginSourceHelper {

    private AscensionOriginSourceHelper() {}

    /**
     * A null entity gives null; otherwise the source comes from the entity's data attachment, and
     * that source may itself be null.
     */
    public static @Nullable OriginSource getEntitySource(@Nullable LivingEntity entity) {
        if (entity == null) return null;
        return entity.getData(CoreAttachments.ENTITY_DATA).getSource();
    }

    private static void markDirty(OriginSource source, DataSource<?> dataSource) {
        // Marks the change on the source's own entity, with a patch naming only the one data
        // source.
        source.getEntity().getData(CoreAttachments.ENTITY_DATA).markDirty(OriginSourcePatch.of(dataSource), true);
    }

    /**
     * These lookups expect a non-null source; every public method checks for null before calling
     * them.
     */
    private static PathHolder paths(OriginSource source) {
        return source.getDataSource(CoreDataSources.PATH_DATA_SOURCE.get());
    }

    private static SkillHolder skills(OriginSource source) {
        return source.getDataSource(CoreDataSources.SKILL_DATA_SOURCE.get());
    }

    private static TechniqueHolder techniques(OriginSource source) {
        return source.getDataSource(CoreDataSources.TECHNIQUE_DATA_SOURCE.get());
    }

    private static PhysiqueHolder physique(OriginSource source) {
        return source.getDataSource(CoreDataSources.PHYSIQUE_DATA_SOURCE.get());
    }

    private static BloodlineHolder bloodlines(OriginSource source) {
        return source.getDataSource(CoreDataSources.BLOODLINE_DATA_SOURCE.get());
    }

    private static GoldenCoreHolder goldenCores(OriginSource source) {
        return source.getDataSource(CoreDataSources.GOLDEN_CORE_DATA_SOURCE.get());
    }

    // -----------------------------------
    // Paths
    // -----------------------------------

    public static @Nullable PathInstance<?> getPathInstance(@Nullable OriginSource source, @Nullable Identifier path) {
        // A null path also gives null, so lookups chained from other nullable values need no
        // checks.
        return source == null || path == null ? null : paths(source).getPath(path);
    }

    public static boolean hasPath(@Nullable OriginSource source, Identifier path) {
        return source != null && paths(source).hasPath(path);
    }

    public static Collection<Identifier> getPaths(@Nullable OriginSource source) {
        // Copied, so callers can iterate while paths are added or removed.
        return source == null ? List.of() : List.copyOf(paths(source).getPaths());
    }

    public static Collection<PathInstance<?>> getPathInstances(@Nullable OriginSource source) {
        return source == null ? List.of() : List.copyOf(paths(source).getPathInstances());
    }

    /**
     * Gives the path to the source for the owner. A new path enters its first realm (running its
     * actions) and posts PathAddedEvent.Post; a held one only gains the owner. False when nothing
     * changed or the path is unknown.
     */
    public static boolean addPath(@Nullable OriginSource source, Identifier path, Identifier owner) {
        if (source == null) return false;
        PathHolder holder = paths(source);
        // A path already held only gains the owner and returns addOwner's answer; its realms are
        // not run again and no event is posted.
        if (holder.hasPath(path)) return holder.addOwner(path, owner);
        PathInstance<?> instance = PathInstance.create(path, source.getRegistryAccess());
        // Creation gives null for an id the registry access does not know.
        if (instance == null) return false;
        // The path is stored before its progression runs, so it is already held while its first
        // realm's actions run.
        holder.addPath(instance, owner);
        simulate(source, instance);
        // Posted after the path is stored and its progression has run.
        NeoForge.EVENT_BUS.post(new PathAddedEvent.Post(source, path, instance));
        markDirty(source, CoreDataSources.PATH_DATA_SOURCE.get());
        return true;
    }

    /**
     * Binding the wildcard to D lets getPath() and the instance share one data type; unwind,
     * canTrigger and trigger use the same pattern.
     */
    private static <D extends PathData> void simulate(OriginSource source, PathInstance<D> instance) {
        instance.getPath().simulateProgression(source, instance);
    }

    /**
     * Takes the owner's claim away; the path leaves the source (its realms undone, then
     * PathRemovedEvent.Post) only when that was the last claim.
     */
    public static boolean removePath(@Nullable OriginSource source, Identifier path, Identifier owner) {
        if (source == null) return false;
        PathHolder holder = paths(source);
        PathInstance<?> instance = holder.getPath(path);
        // Gives up unless removeOwner reports that this was the last claim; a path still claimed
        // by others stays, and nothing else happens.
        if (instance == null || !holder.removeOwner(path, owner)) return false;
        // Undone while the path is still in the holder; it is removed and the event posted only
        // afterwards.
        unwind(source, instance);
        holder.removePath(path);
        NeoForge.EVENT_BUS.post(new PathRemovedEvent.Post(source, path, instance));
        markDirty(source, CoreDataSources.PATH_DATA_SOURCE.get());
        return true;
    }

    private static <D extends PathData> void unwind(OriginSource source, PathInstance<D> instance) {
        instance.getPath().removeFromSource(source, instance);
    }

    public static void markPathDirty(@Nullable OriginSource source, Identifier path) {
        if (source == null) return;
        // Marks in two places: inside the holder for the one path, and on the entity for the whole
        // path data source.
        paths(source).markPathDirty(path);
        markDirty(source, CoreDataSources.PATH_DATA_SOURCE.get());
    }

    public static boolean canTriggerPathTribulation(@Nullable OriginSource source, Identifier path, Identifier tribulation) {
        PathInstance<?> instance = getPathInstance(source, path);
        // A null source or a path that is not held gives false.
        return instance != null && canTrigger(instance, tribulation);
    }

    private static <D extends PathData> boolean canTrigger(PathInstance<D> instance, Identifier tribulation) {
        return instance.getPath().canTriggerTribulation(instance.getData(), tribulation);
    }

    public static @Nullable TribulationInstance<?> triggerPathTribulation(@Nullable OriginSource source, Identifier path, Identifier tribulation,
                                                                         LivingEntity caster, @Nullable Consumer<TribulationInstance<?>> beforeStart) {
        PathInstance<?> instance = getPathInstance(source, path);
        if (instance == null) return null;
        TribulationInstance<?> started = trigger(source, instance, tribulation, caster, beforeStart);
        // The path is marked dirty whatever trigger returns, even when no tribulation starts.
        markPathDirty(source, path);
        return started;
    }

    private static <D extends PathData> @Nullable TribulationInstance<?> trigger(OriginSource source, PathInstance<D> instance, Identifier tribulation,
                                                                                 LivingEntity caster, @Nullable Consumer<TribulationInstance<?>> beforeStart) {
        return instance.getPath().triggerTribulation(source, instance, tribulation, caster, beforeStart);
    }

    /**
     * Adds every path a physique or bloodline unlocks, owned by it.
     */
    public static void addUnlockedPaths(OriginSource source, Collection<Identifier> unlocked, Identifier owner) {
        // Each path gets this owner's claim, and each addPath result is ignored; paths already
        // held only gain the claim.
        for (Identifier path : unlocked) addPath(source, path, owner);
    }

    public static void removeUnlockedPaths(OriginSource source, Collection<Identifier> unlocked, Identifier owner) {
        // Only this owner's claim is dropped, so a path that another physique or bloodline also
        // unlocks stays.
        for (Identifier path : unlocked) removePath(source, path, owner);
    }

    // -----------------------------------
    // Skills
    // -----------------------------------

    public static @Nullable SkillInstance<?> getSkill(@Nullable OriginSource source, Identifier skill) {
        return source == null ? null : skills(source).getSkill(skill);
    }

    public static boolean hasSkill(@Nullable OriginSource source, Identifier skill) {
        return source != null && skills(source).hasSkill(skill);
    }

    public static Collection<Identifier> getSkills(@Nullable OriginSource source) {
        return source == null ? List.of() : List.copyOf(skills(source).getSkills());
    }

    public static Collection<SkillInstance<?>> getSkillInstances(@Nullable OriginSource source) {
        return source == null ? List.of() : List.copyOf(skills(source).getSkillInstances());
    }

    public static Set<Identifier> getSkillOwners(@Nullable OriginSource source, Identifier skill) {
        return source == null ? Set.of() : skills(source).getOwners(skill);
    }

    /**
     * Grants the skill for the owner. True when the skill is new (it is then added and applied) or
     * the owner's claim is new; false for an unknown skill or a claim already held.
     */
    public static boolean addSkill(@Nullable OriginSource source, Identifier skill, Identifier owner) {
        if (source == null) return false;
        SkillHolder holder = skills(source);
        SkillInstance<?> held = holder.getSkill(skill);
        // A skill already held only gains the claim: no hooks, no entity effects and no event.
        if (held != null) return holder.addSkill(held, owner);
        SkillInstance<?> instance = SkillInstance.create(skill, source.getRegistryAccess());
        if (instance == null) return false;
        // Order for a new skill: stored, onAdded, applied to each attached entity, marked dirty,
        // and then the event last, so listeners see it fully set up.
        holder.addSkill(instance, owner);
        instance.onAdded(source);
        for (LivingEntity entity : source.getAttachedEntities()) instance.applyToEntity(entity);
        markDirty(source, CoreDataSources.SKILL_DATA_SOURCE.get());
        NeoForge.EVENT_BUS.post(new SkillEvent.Added.Post(source, skill, instance));
        return true;
    }

    /**
     * Takes the owner's claim away; true only when that was the last claim and the skill is gone.
     */
    public static boolean removeSkill(@Nullable OriginSource source, Identifier skill, Identifier owner) {
        if (source == null) return false;
        SkillHolder holder = skills(source);
        SkillInstance<?> instance = holder.getSkill(skill);
        // The instance is fetched before removal because the holder drops it when the last claim
        // goes, and the hooks below still need it.
        if (instance == null || !holder.removeSkill(skill, owner)) return false;
        // Entity effects come off before onRemoved, the reverse of the order addSkill uses.
        for (LivingEntity entity : source.getAttachedEntities()) instance.removeFromEntity(entity);
        instance.onRemoved(source);
        markDirty(source, CoreDataSources.SKILL_DATA_SOURCE.get());
        NeoForge.EVENT_BUS.post(new SkillEvent.Removed.Post(source, skill, instance));
        return true;
    }

    public static void markSkillDirty(@Nullable OriginSource source, Identifier skill) {
        if (source == null) return;
        // Marks in two places, as markPathDirty does: the skill inside the holder and the skill
        // data source on the entity.
        skills(source).markSkillDirty(skill);
        markDirty(source, CoreDataSources.SKILL_DATA_SOURCE.get());
    }

    // -----------------------------------
    // Techniques
    // -----------------------------------

    /**
     * Teaches the technique; false when it is unknown or already known.
     */
    public static boolean addTechnique(@Nullable OriginSource source, Identifier technique) {
        if (source == null) return false;
        TechniqueHolder holder = techniques(source);
        // A known technique is refused before an instance is created.
        if (holder.hasTechnique(technique)) return false;
        TechniqueInstance<?> instance = TechniqueInstance.create(technique, source.getRegistryAccess());
        if (instance == null) return false;
        // A non-null refusal means an acquisition requirement is not met; nothing is stored and no
        // hook runs.
        if (AcquisitionRequirements.refusal(source, instance.getTechnique()) != null) return false;
        holder.addTechnique(instance);
        instance.onAdded(source);
        for (LivingEntity entity : source.getAttachedEntities()) instance.applyToEntity(entity);
        markDirty(source, CoreDataSources.TECHNIQUE_DATA_SOURCE.get());
        return true;
    }

    public static boolean hasTechnique(@Nullable OriginSource source, Identifier technique) {
        return source != null && techniques(source).hasTechnique(technique);
    }

    public static @Nullable TechniqueInstance<?> getTechnique(@Nullable OriginSource source, Identifier technique) {
        return source == null ? null : techniques(source).getTechnique(technique);
    }

    public static Collection<TechniqueInstance<?>> getTechniqueInstances(@Nullable OriginSource source) {
        return source == null ? List.of() : List.copyOf(techniques(source).getTechniqueInstances());
    }

    // -----------------------------------
    // Physique
    // -----------------------------------

    public static @Nullable Identifier getPhysiqueId(@Nullable OriginSource source) {
        // Null both for a null source and when no physique is held.
        return source == null ? null : physique(source).getPhysiqueId();
    }

    /**
     * Replaces the held physique (null clears it): the new one is added with the paths it unlocks before
     * the old one's are removed, so a path both unlock keeps its realm. False when the id is unknown or already held.
     */
    public static boolean setPhysique(@Nullable OriginSource source, @Nullable Identifier physiqueId) {
        if (source == null) return false;
        PhysiqueHolder holder = physique(source);
        // Objects.equals also matches two nulls, so clearing when nothing is held returns false.
        if (Objects.equals(physiqueId, holder.getPhysiqueId())) return false;
        PhysiqueInstance<?> instance = physiqueId == null ? null : PhysiqueInstance.create(physiqueId, source.getRegistryAccess());
        // A null id means clear; a non-null id that cannot be created refuses the change before
        // anything is touched.
        if (physiqueId != null && instance == null) return false;
        // Requirements are checked only for a new physique, so clearing is never refused.
        if (instance != null && AcquisitionRequirements.refusal(source, instance.getPhysique()) != null) return false;
        PhysiqueInstance<?> old = holder.getPhysique();
        // The old physique's effects are removed from entities before the holder switches.
        if (old != null) for (LivingEntity entity : source.getAttachedEntities()) old.removeFromEntity(entity);
        holder.setPhysique(instance);
        if (instance != null) {
            // onAdded returns the paths to unlock, and they are claimed under the new physique's
            // id.
            addUnlockedPaths(source, instance.onAdded(source), physiqueId);
            for (LivingEntity entity : source.getAttachedEntities()) instance.applyToEntity(entity);
        }
        // Removed only after the new physique's paths are added. With old unlocking {p, q} and new
        // unlocking {p, r}, p first gains the new claim and then loses the old one, so it stays; q
        // is removed and r is added.
        if (old != null) removeUnlockedPaths(source, old.onRemoved(source), old.getPhysiqueId());
        markDirty(source, CoreDataSources.PHYSIQUE_DATA_SOURCE.get());
        return true;
    }

    // -----------------------------------
    // Bloodlines
    // -----------------------------------

    public static Collection<Identifier> getBloodlines(@Nullable OriginSource source) {
        return source == null ? List.of() : List.copyOf(bloodlines(source).getBloodlines());
    }

    public static @Nullable BloodlineData getBloodlineData(@Nullable OriginSource source, Identifier bloodline) {
        if (source == null) return null;
        BloodlineInstance<?> instance = bloodlines(source).getBloodline(bloodline);
        return instance == null ? null : instance.getData();
    }

    /**
     * Adds the bloodline with the paths it unlocks; false when one with its id is already held. The
     * flag marks an addition whose requirements were already checked by the caller (an evolution).
     */
    public static boolean addBloodline(@Nullable OriginSource source, BloodlineInstance<?> instance, boolean requirementsChecked) {
        // A null instance is refused, as is a null source.
        if (source == null || instance == null) return false;
        // true skips the requirement check altogether.
        if (!requirementsChecked && AcquisitionRequirements.refusal(source, instance.getBloodline()) != null) return false;
        BloodlineHolder holder = bloodlines(source);
        // The holder refuses a bloodline id already held, and then no hook runs.
        if (!holder.addBloodline(instance)) return false;
        // Unlocked paths are claimed under the bloodline's own id, so removeBloodline can drop
        // exactly those claims.
        addUnlockedPaths(source, instance.onAdded(source), instance.getBloodlineId());
        for (LivingEntity entity : source.getAttachedEntities()) instance.applyToEntity(entity);
        markDirty(source, CoreDataSources.BLOODLINE_DATA_SOURCE.get());
        return true;
    }

    public static boolean removeBloodline(@Nullable OriginSource source, Identifier bloodline) {
        if (source == null) return false;
        // Removal hands back the removed instance, or null when the id was not held.
        BloodlineInstance<?> instance = bloodlines(source).removeBloodline(bloodline);
        if (instance == null) return false;
        for (LivingEntity entity : source.getAttachedEntities()) instance.removeFromEntity(entity);
        // Only this bloodline's claims go; paths also claimed by the physique or another bloodline
        // stay.
        removeUnlockedPaths(source, instance.onRemoved(source), bloodline);
        markDirty(source, CoreDataSources.BLOODLINE_DATA_SOURCE.get());
        return true;
    }

    // -----------------------------------
    // Golden cores
    // -----------------------------------

    /**
     * False when the core id is unknown, or the core is held and the owner already claims it.
     */
    public static boolean addGoldenCore(@Nullable OriginSource source, UUID id, Identifier core, Identifier path, Realm realm, Identifier owner) {
        if (source == null) return false;
        GoldenCoreInstance<?> instance = GoldenCoreInstance.create(id, core, path, realm, source.getRegistryAccess());
        // An id that cannot be created gives false before the holder is touched.
        return instance != null && addGoldenCore(source, instance, owner);
    }

    /**
     * A new core (or its cached saved state, which the holder prefers) is added, applied and brought
     * up to its path's current realm; a held one only gains the owner.
     */
    public static boolean addGoldenCore(@Nullable OriginSource source, GoldenCoreInstance<?> instance, Identifier owner) {
        if (source == null || instance == null) return false;
        GoldenCoreHolder holder = goldenCores(source);
        boolean held = holder.hasGoldenCore(instance.getId());
        // A held core gains the owner only if the owner was not already claiming it; no hooks run.
        if (held) return holder.getOwners(instance.getId()).contains(owner) ? false : holder.addOwner(instance.getId(), owner);
        if (!holder.addGoldenCore(instance, owner)) return false;
        // The holder's instance is read back because it may keep a cached one in place of the one
        // passed in; the hooks must run on the instance that is actually stored.
        GoldenCoreInstance<?> live = holder.getGoldenCore(instance.getId());
        if (live != null) {
            live.onAdded(source);
            // Brings the newly added core up to its path's current realm before it is applied to
            // entities.
            live.syncRealms(source);
            for (LivingEntity entity : source.getAttachedEntities()) live.applyToEntity(entity);
        }
        markDirty(source, CoreDataSources.GOLDEN_CORE_DATA_SOURCE.get());
        return true;
    }

    /**
     * Takes the owner's claim away; when it was the last, the core's realm steps are undone and the
     * core removed.
     */
    public static boolean removeGoldenCore(@Nullable OriginSource source, UUID id, Identifier owner) {
        if (source == null) return false;
        GoldenCoreHolder holder = goldenCores(source);
        GoldenCoreInstance<?> instance = holder.getGoldenCore(id);
        // Fetched before removal, as for skills, so the hooks below can still run on it after the
        // last claim is gone.
        if (instance == null || !holder.removeGoldenCore(id, owner)) return false;
        // Null path instance and realm move the core back to where it was acquired, before its
        // entity effects and onRemoved are undone.
        instance.syncRealms(source, null, null);
        for (LivingEntity entity : source.getAttachedEntities()) instance.removeFromEntity(entity);
        instance.onRemoved(source);
        markDirty(source, CoreDataSources.GOLDEN_CORE_DATA_SOURCE.get());
        return true;
    }

    public static Collection<GoldenCoreInstance<?>> getGoldenCoreInstances(@Nullable OriginSource source) {
        return source == null ? List.of() : List.copyOf(goldenCores(source).getGoldenCoreInstances());
    }

    public static Collection<Identifier> getGoldenCoreOwners(@Nullable OriginSource source, UUID id) {
        // Unlike the other readers, the holder's owner collection is returned without copying it
        // here.
        return source == null ? List.of() : goldenCores(source).getOwners(id);
    }

    /**
     * Brings every core on the path to the realm (null: back to where each was acquired).
     */
    public static void syncGoldenCoreRealms(@Nullable OriginSource source, Identifier pathId, @Nullable PathInstance<?> pathInstance, @Nullable Realm realm) {
        if (source == null) return;
        GoldenCoreHolder holder = goldenCores(source);
        // Each core on the path is synced and marked inside the holder; the data source is then
        // marked once, even when the path has no cores.
        for (GoldenCoreInstance<?> core : holder.getGoldenCoresForPath(pathId)) {
            core.syncRealms(source, pathInstance, realm);
            holder.markGoldenCoreDirty(core.getId());
        }
        markDirty(source, CoreDataSources.GOLDEN_CORE_DATA_SOURCE.get());
    }

    // -----------------------------------
    // Path bonuses (kept on the entity, see CoreAttachments.PATH_BONUS_HOLDER)
    // -----------------------------------

    private static PathBonusHolder bonuses(OriginSource source) {
        // Bonuses live in an entity attachment and not in a source holder, so none of the bonus
        // methods below call markDirty.
        return source.getEntity().getData(CoreAttachments.PATH_BONUS_HOLDER);
    }

    public static @Nullable ValueContainer<Double> getPathBonusContainer(@Nullable OriginSource source, Identifier category, Identifier path) {
        return source == null ? null : bonuses(source).getExistingContainer(category, path);
    }

    public static void addBonusFlatModifier(@Nullable OriginSource source, Identifier category, Identifier path, Modifier<Double> modifier) {
        // A null source is ignored without any signal; the same holds for the other bonus changes.
        if (source != null) bonuses(source).addFlatModifier(category, path, modifier);
    }

    public static void addBonusMultiplierModifier(@Nullable OriginSource source, Identifier category, Identifier path, Modifier<Double> modifier) {
        if (source != null) bonuses(source).addMultiplierModifier(category, path, modifier);
    }

    public static void removeBonusModifier(@Nullable OriginSource source, Identifier category, Identifier path, Identifier id) {
        // Removes a modifier by its id from the container for that category and path.
        if (source != null) bonuses(source).removeModifier(category, path, id);
    }
}
