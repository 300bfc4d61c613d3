/*
 * Keeps skill instances in a SyncedInstances keyed by skill id, next to a map from each id to the
 * ids that claim it. Adding and removing always go through an owner claim, so the two maps change
 * together. The package-private encode and decode methods pass network sync on to the container
 * and can only be called from this package.
 */
package net.dorrinor.ascension.api.ascension.core.skill.data_source;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Collection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncedInstances;

import org.jspecify.annotations.Nullable;

/**
 * Stores skills by id with the owners that granted them. A skill stays while at least one owner
 * holds it.
 */
public class SkillHolder implements DataSourceInstance<SkillDataSource> {

    /**
     * Keyed by each instance's skill id; encode and decode write and read single instances for
     * syncing.
     */
    private final SyncedInstances<SkillInstance<?>> skills =
            new SyncedInstances<>(SkillInstance::getSkillId, SkillInstance::encode, SkillInstance::decode);
    /**
     * Every id here should also be a key in skills; addSkill and removeSkill change both.
     */
    private final Map<Identifier, Set<Identifier>> skillOwners = new HashMap<>();

    /**
     * Adds the skill for the owner. A skill already held only gains the owner; the result tells
     * whether anything changed.
     */
    public boolean addSkill(SkillInstance<?> instance, Identifier owner) {
        // Both sides are updated before either result is read: added is the container's answer,
        // owned tells whether this owner was new.
        boolean added = skills.add(instance);
        boolean owned = skillOwners.computeIfAbsent(instance.getSkillId(), ignored -> new HashSet<>()).add(owner);
        // Adding the same instance for the same owner a second time gives false only when the
        // container also reports no change.
        return added || owned;
    }

    /**
     * Takes the owner's claim away; true only when that was the last claim and the skill is gone.
     */
    public boolean removeSkill(Identifier id, Identifier owner) {
        Set<Identifier> owners = skillOwners.get(id);
        // Three exits with no change to skills: unknown id, an owner that held no claim, or other
        // claims remaining. Owners {x, y} without x leaves {y}, so the skill stays.
        if (owners == null || !owners.remove(owner) || !owners.isEmpty()) return false;
        skills.remove(id);
        // Dropping the owner entry too keeps an id from staying with an empty owner set.
        skillOwners.remove(id);
        return true;
    }

    public boolean hasSkill(Identifier id) {
        return skills.contains(id);
    }

    public @Nullable SkillInstance<?> getSkill(Identifier id) {
        return skills.get(id);
    }

    public Collection<Identifier> getSkills() {
        return skills.ids();
    }

    public Collection<SkillInstance<?>> getSkillInstances() {
        return skills.values();
    }

    public Set<Identifier> getOwners(Identifier id) {
        Set<Identifier> owners = skillOwners.get(id);
        // An immutable copy, so callers cannot change the claims; an unknown id gives an empty
        // set.
        return owners == null ? Set.of() : Set.copyOf(owners);
    }

    public void markSkillDirty(Identifier id) {
        skills.markDirty(id);
    }

    public Map<Identifier, SkillInstance<?>> getSkillSnapshot() {
        return skills.snapshot();
    }

    public Map<Identifier, Set<Identifier>> getOwnerSnapshot() {
        Map<Identifier, Set<Identifier>> snapshot = new HashMap<>();
        // Each owner set is copied, so later changes to the holder, including clearContainer, do
        // not reach the snapshot.
        skillOwners.forEach((id, owners) -> snapshot.put(id, Set.copyOf(owners)));
        return snapshot;
    }

    public void clearContainer() {
        // Empties both maps together so that no owner entry is left behind without its skill.
        skills.clear();
        skillOwners.clear();
    }

    void encodeFull(ByteBuf buf, RegistryAccess access) {
        skills.encodeFull(buf, access);
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        skills.decodeFull(buf, access);
    }

    void encodePartial(ByteBuf buf, RegistryAccess access) {
        skills.encodePartial(buf, access);
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        skills.decodePartial(buf, access);
    }

    @Override
    public SkillDataSource getDataSource() {
        // Looks up the shared skill data source on each call instead of keeping a reference.
        return CoreDataSources.SKILL_DATA_SOURCE.get();
    }
}
