package net.dorrinor.ascension.api.ascension.core.skill.data_source;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Collection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * Stores skills by id with the owners that granted them. A skill stays while at least one owner
 * holds it. dirtySkills and removedSkills track changes since the last encode or decode.
 */
public class SkillHolder implements DataSourceInstance<SkillDataSource> {

    private final Map<Identifier, SkillInstance<?>> skills = new LinkedHashMap<>();
    private final Map<Identifier, Set<Identifier>> skillOwners = new HashMap<>();
    private final Set<Identifier> dirtySkills = new HashSet<>();
    private final Set<Identifier> removedSkills = new HashSet<>();

    /**
     * Adds the skill for the owner. A skill already held only gains the owner; the result tells
     * whether anything changed.
     */
    public boolean addSkill(SkillInstance<?> instance, Identifier owner) {
        Identifier id = instance.getSkillId();
        if (skills.containsKey(id)) {
            return skillOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
        }
        skills.put(id, instance);
        skillOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
        removedSkills.remove(id);
        dirtySkills.add(id);
        return true;
    }

    /**
     * Takes the owner's claim away; true only when that was the last claim and the skill is gone.
     */
    public boolean removeSkill(Identifier id, Identifier owner) {
        Set<Identifier> owners = skillOwners.get(id);
        if (owners == null || !owners.remove(owner) || !owners.isEmpty()) return false;
        skills.remove(id);
        skillOwners.remove(id);
        dirtySkills.remove(id);
        removedSkills.add(id);
        return true;
    }

    public boolean hasSkill(Identifier id) {
        return skills.containsKey(id);
    }

    public @Nullable SkillInstance<?> getSkill(Identifier id) {
        return skills.get(id);
    }

    public Collection<Identifier> getSkills() {
        return skills.keySet();
    }

    public Collection<SkillInstance<?>> getSkillInstances() {
        return skills.values();
    }

    public Set<Identifier> getOwners(Identifier id) {
        Set<Identifier> owners = skillOwners.get(id);
        return owners == null ? Set.of() : Set.copyOf(owners);
    }

    public void markSkillDirty(Identifier id) {
        if (skills.containsKey(id)) dirtySkills.add(id);
    }

    public Map<Identifier, SkillInstance<?>> getSkillSnapshot() {
        return new LinkedHashMap<>(skills);
    }

    public Map<Identifier, Set<Identifier>> getOwnerSnapshot() {
        Map<Identifier, Set<Identifier>> snapshot = new HashMap<>();
        skillOwners.forEach((id, owners) -> snapshot.put(id, Set.copyOf(owners)));
        return snapshot;
    }

    public void clearContainer() {
        skills.clear();
        skillOwners.clear();
        dirtySkills.clear();
        removedSkills.clear();
    }

    void encodeFull(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(skills.size());
        for (SkillInstance<?> instance : skills.values()) instance.encode(buf, access);
        clearSyncState();
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        skills.clear();
        decodeInstances(buf, access);
        clearSyncState();
    }

    /**
     * Layout: int dirty count, each dirty instance, int removed count, each removed id.
     */
    void encodePartial(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(dirtySkills.size());
        for (Identifier id : dirtySkills) skills.get(id).encode(buf, access);
        buf.writeInt(removedSkills.size());
        for (Identifier id : removedSkills) ByteBufHelpers.encodeIdentifier(id, buf);
        clearSyncState();
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        decodeInstances(buf, access);
        int removed = buf.readInt();
        for (int i = 0; i < removed; i++) skills.remove(ByteBufHelpers.decodeIdentifier(buf));
        clearSyncState();
    }

    private void decodeInstances(ByteBuf buf, RegistryAccess access) {
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            SkillInstance<?> instance = SkillInstance.decode(buf, access);
            if (instance != null) skills.put(instance.getSkillId(), instance);
        }
    }

    void clearSyncState() {
        dirtySkills.clear();
        removedSkills.clear();
    }

    @Override
    public SkillDataSource getDataSource() {
        return CoreDataSources.SKILL_DATA_SOURCE.get();
    }
}
