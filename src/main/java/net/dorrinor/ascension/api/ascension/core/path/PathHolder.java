package net.dorrinor.ascension.api.ascension.core.path;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * Stores the paths an entity cultivates, by id, with the owners that granted them (a command, a
 * physique, a bloodline...). A path stays while at least one owner holds it.
 */
public class PathHolder implements DataSourceInstance<PathDataSource> {

    private final Map<Identifier, PathInstance<?>> paths = new LinkedHashMap<>();
    private final Map<Identifier, Set<Identifier>> pathOwners = new HashMap<>();
    private final Set<Identifier> dirtyPaths = new HashSet<>();
    private final Set<Identifier> removedPaths = new HashSet<>();

    public Collection<Identifier> getPaths() {
        return paths.keySet();
    }

    public @Nullable PathInstance<?> getPath(Identifier id) {
        return paths.get(id);
    }

    public Collection<PathInstance<?>> getPathInstances() {
        return paths.values();
    }

    public boolean hasPath(Identifier id) {
        return paths.containsKey(id);
    }

    /**
     * Puts a new path in with its first owner; false when the path is already held.
     */
    public boolean addPath(PathInstance<?> instance, Identifier owner) {
        Identifier id = instance.getPathId();
        if (paths.containsKey(id)) return false;
        paths.put(id, instance);
        pathOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
        removedPaths.remove(id);
        dirtyPaths.add(id);
        return true;
    }

    public boolean addOwner(Identifier id, Identifier owner) {
        if (!paths.containsKey(id)) return false;
        return pathOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
    }

    /**
     * Takes the owner's claim away. Returns true when no owner is left, the path then having to be
     * removed with {@link #removePath}.
     */
    public boolean removeOwner(Identifier id, Identifier owner) {
        Set<Identifier> owners = pathOwners.get(id);
        if (owners == null || !owners.remove(owner)) return false;
        return owners.isEmpty();
    }

    public @Nullable PathInstance<?> removePath(Identifier id) {
        PathInstance<?> instance = paths.remove(id);
        pathOwners.remove(id);
        if (instance != null) {
            dirtyPaths.remove(id);
            removedPaths.add(id);
        }
        return instance;
    }

    public Set<Identifier> getOwners(Identifier id) {
        Set<Identifier> owners = pathOwners.get(id);
        return owners == null ? Set.of() : Set.copyOf(owners);
    }

    public void markPathDirty(Identifier id) {
        if (paths.containsKey(id)) dirtyPaths.add(id);
    }

    void encodeFull(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(paths.size());
        for (PathInstance<?> instance : paths.values()) instance.encode(buf, access);
        clearSyncState();
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        paths.clear();
        decodeInstances(buf, access);
        clearSyncState();
    }

    /**
     * Layout: int dirty count, each dirty instance, int removed count, each removed id.
     */
    void encodePartial(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(dirtyPaths.size());
        for (Identifier id : dirtyPaths) paths.get(id).encode(buf, access);
        buf.writeInt(removedPaths.size());
        for (Identifier id : removedPaths) ByteBufHelpers.encodeIdentifier(id, buf);
        clearSyncState();
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        decodeInstances(buf, access);
        int removed = buf.readInt();
        for (int i = 0; i < removed; i++) paths.remove(ByteBufHelpers.decodeIdentifier(buf));
        clearSyncState();
    }

    private void decodeInstances(ByteBuf buf, RegistryAccess access) {
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            PathInstance<?> instance = PathInstance.decode(buf, access);
            if (instance != null) paths.put(instance.getPathId(), instance);
        }
    }

    private void clearSyncState() {
        dirtyPaths.clear();
        removedPaths.clear();
    }

    @Override
    public PathDataSource getDataSource() {
        return CoreDataSources.PATH_DATA_SOURCE.get();
    }
}
