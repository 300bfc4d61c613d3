/*
 * Stores golden cores by UUID together with the owner identifiers of each core, a reverse index
 * from each core's path to its ids, and dirty and removed sets that drive partial network sync. A
 * core stays while it has an owner: adding an existing id only adds an owner, and removal deletes
 * the core only when its last owner goes. Cores read from saved data sit in a cache and replace
 * the passed instance the first time their id is added. put and unindex keep the path index in
 * step with the core map. Each encode or decode clears the dirty and removed sets afterwards.
 */
package net.dorrinor.ascension.api.ascension.core.golden_core.data_source;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;

import org.jspecify.annotations.Nullable;

public class GoldenCoreHolder implements DataSourceInstance<GoldenCoreDataSource> {

    private final Map<UUID, GoldenCoreInstance<?>> cores = new HashMap<>();
    private final Map<UUID, Set<Identifier>> coreOwners = new HashMap<>();
    /**
     * unindex drops emptied sets, so a path key exists only while some core uses that path.
     */
    private final Map<Identifier, Set<UUID>> coresByPath = new HashMap<>();
    /**
     * encodePartial calls cores.get on each id here, so only ids present in cores may be added;
     * removeGoldenCore takes ids out for that reason.
     */
    private final Set<UUID> dirtyCores = new HashSet<>();
    /**
     * Ids deleted since the last encode; they are sent as bare ids.
     */
    private final Set<UUID> removedCores = new HashSet<>();
    /**
     * Loaded cores waiting for addGoldenCore to claim their id; write empties this map.
     */
    private final Map<UUID, GoldenCoreInstance<?>> cachedCores = new HashMap<>();

    public boolean addGoldenCore(GoldenCoreInstance<?> goldenCoreInstance, Identifier owner) {
        if (goldenCoreInstance == null)
            return false;
        UUID id = goldenCoreInstance.getId();
        // A known id only gains the owner and returns true without being marked dirty. For
        // example, adding core X for owner A and then for owner B leaves one stored core with
        // owners {A, B}.
        if (hasGoldenCore(id)) {
            return addOwner(id, owner);
        }
        // takeCachedGoldenCore also removes the entry, so saved state wins over the given
        // instance, and only once.
        GoldenCoreInstance<?> cachedGoldenCore = takeCachedGoldenCore(id);
        put(cachedGoldenCore != null ? cachedGoldenCore : goldenCoreInstance);
        coreOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
        // Adding back an id removed since the last sync cancels the pending removal and sends it
        // as a dirty core instead.
        removedCores.remove(id);
        dirtyCores.add(id);
        return true;
    }

    public boolean addOwner(UUID id, Identifier owner) {
        if (!hasGoldenCore(id))
            return false;
        coreOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
        return true;
    }

    public boolean replaceGoldenCore(GoldenCoreInstance<?> goldenCoreInstance) {
        GoldenCoreInstance<?> old = cores.get(goldenCoreInstance.getId());
        if (old == null)
            return false;
        // The old instance is unindexed first because the new one may carry a different path.
        // Owners stay as they are.
        unindex(old);
        put(goldenCoreInstance);
        dirtyCores.add(goldenCoreInstance.getId());
        return true;
    }

    /**
     * Returns true only when the last owner is removed. For example, with owners {A, B}, removing
     * A returns false and leaves {B}; removing B then deletes the core and queues its id as
     * removed.
     */
    public boolean removeGoldenCore(UUID id, Identifier owner) {
        Set<Identifier> owners = coreOwners.get(id);
        if (owners == null)
            return false;
        owners.remove(owner);
        if (!owners.isEmpty())
            return false;
        GoldenCoreInstance<?> removed = cores.remove(id);
        if (removed != null)
            unindex(removed);
        coreOwners.remove(id);
        dirtyCores.remove(id);
        removedCores.add(id);
        return true;
    }

    /**
     * Both getters return live views of the map, not copies.
     */
    public Collection<UUID> getGoldenCores() {
        return cores.keySet();
    }

    public Collection<GoldenCoreInstance<?>> getGoldenCoreInstances() {
        return cores.values();
    }

    public boolean hasGoldenCore(UUID id) {
        return cores.containsKey(id);
    }

    public @Nullable GoldenCoreInstance<?> getGoldenCore(UUID id) {
        return cores.get(id);
    }

    public Collection<Identifier> getOwners(UUID id) {
        Set<Identifier> owners = coreOwners.get(id);
        // The copy keeps callers from changing ownership through the returned set.
        return owners == null ? Set.of() : Set.copyOf(owners);
    }

    public List<GoldenCoreInstance<?>> getGoldenCoresForPath(Identifier path) {
        Set<UUID> ids = coresByPath.get(path);
        if (ids == null)
            return List.of();
        List<GoldenCoreInstance<?>> result = new ArrayList<>(ids.size());
        // Order follows the HashSet and is unspecified; ids with no core are skipped.
        for (UUID id : ids) {
            GoldenCoreInstance<?> core = cores.get(id);
            if (core != null)
                result.add(core);
        }
        return result;
    }

    public void markGoldenCoreDirty(UUID id) {
        if (hasGoldenCore(id))
            dirtyCores.add(id);
    }

    /**
     * Does not unindex an earlier instance with the same id; callers that replace a core unindex
     * it first.
     */
    private void put(GoldenCoreInstance<?> goldenCoreInstance) {
        cores.put(goldenCoreInstance.getId(), goldenCoreInstance);
        coresByPath.computeIfAbsent(goldenCoreInstance.getPath(), ignored -> new HashSet<>()).add(goldenCoreInstance.getId());
    }

    private void unindex(GoldenCoreInstance<?> goldenCoreInstance) {
        Set<UUID> ids = coresByPath.get(goldenCoreInstance.getPath());
        if (ids == null)
            return;
        ids.remove(goldenCoreInstance.getId());
        if (ids.isEmpty())
            coresByPath.remove(goldenCoreInstance.getPath());
    }

    public void addCachedGoldenCore(GoldenCoreInstance<?> goldenCoreInstance) {
        cachedCores.put(goldenCoreInstance.getId(), goldenCoreInstance);
    }

    public boolean hasCachedGoldenCore(UUID id) {
        return cachedCores.containsKey(id);
    }

    public @Nullable GoldenCoreInstance<?> takeCachedGoldenCore(UUID id) {
        return cachedCores.remove(id);
    }

    public void clearCache() {
        cachedCores.clear();
    }

    public Map<UUID, GoldenCoreInstance<?>> getGoldenCoreSnapshot() {
        // Map.copyOf gives an immutable copy, and the owner snapshot below copies each set too, so
        // later changes to the holder do not reach either snapshot.
        return Map.copyOf(cores);
    }

    public Map<UUID, Set<Identifier>> getOwnerSnapshot() {
        Map<UUID, Set<Identifier>> snapshot = new HashMap<>();
        coreOwners.forEach((id, owners) -> snapshot.put(id, Set.copyOf(owners)));
        return snapshot;
    }

    /**
     * Rebuilds cores, the path index and owners from the maps, and marks every restored core
     * dirty. The removed set and the cache are left untouched.
     */
    public void restore(Map<UUID, GoldenCoreInstance<?>> rawCores, Map<UUID, Set<Identifier>> rawOwners) {
        cores.clear();
        coresByPath.clear();
        coreOwners.clear();
        rawCores.values().forEach(this::put);
        rawOwners.forEach((id, owners) -> coreOwners.put(id, new HashSet<>(owners)));
        dirtyCores.addAll(rawCores.keySet());
    }

    /**
     * The cache is not cleared here, so loaded cores can still be claimed afterwards.
     */
    public void clearContainer() {
        cores.clear();
        coresByPath.clear();
        coreOwners.clear();
        dirtyCores.clear();
        removedCores.clear();
    }

    /**
     * Wire format: an int count, then each core's own encoding. Pending changes are cleared
     * because a full state covers them.
     */
    void encodeFull(ByteBuf buf, RegistryAccess registryAccess) {
        buf.writeInt(cores.size());
        for (GoldenCoreInstance<?> instance : cores.values())
            instance.encode(buf, registryAccess);
        clearSyncState();
    }

    /**
     * Wire format: dirty count and cores, then removed count and ids; decodePartial reads in
     * exactly this order.
     */
    void encodePartial(ByteBuf buf, RegistryAccess registryAccess) {
        buf.writeInt(dirtyCores.size());
        for (UUID id : dirtyCores)
            cores.get(id).encode(buf, registryAccess);
        buf.writeInt(removedCores.size());
        for (UUID id : removedCores)
            GoldenCoreInstance.encodeId(id, buf);
        clearSyncState();
    }

    void decodeFull(ByteBuf buf, RegistryAccess registryAccess) {
        // Owners are not part of the wire format and are left as they are.
        cores.clear();
        coresByPath.clear();
        decodeInstances(buf, registryAccess);
        clearSyncState();
    }

    void decodePartial(ByteBuf buf, RegistryAccess registryAccess) {
        decodeInstances(buf, registryAccess);
        int removed = buf.readInt();
        for (int i = 0; i < removed; i++) {
            // An id with no stored core is read and ignored.
            GoldenCoreInstance<?> instance = cores.remove(GoldenCoreInstance.decodeId(buf));
            if (instance != null)
                unindex(instance);
        }
        clearSyncState();
    }

    private void decodeInstances(ByteBuf buf, RegistryAccess registryAccess) {
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            GoldenCoreInstance<?> instance = GoldenCoreInstance.decode(buf, registryAccess);
            // A core that decodes to null still counts toward size and is skipped. An existing
            // core with the same id is unindexed before put so that a changed path leaves no stale
            // index entry.
            if (instance == null)
                continue;
            GoldenCoreInstance<?> old = cores.get(instance.getId());
            if (old != null)
                unindex(old);
            put(instance);
        }
    }

    void clearSyncState() {
        dirtyCores.clear();
        removedCores.clear();
    }

    @Override
    public GoldenCoreDataSource getDataSource() {
        return (GoldenCoreDataSource) CoreDataSources.GOLDEN_CORE_DATA_SOURCE.get();
    }
}
