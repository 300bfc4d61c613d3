/*
 * Keeps the paths an entity cultivates alongside the set of owners behind each one. Paths live in
 * a SyncedInstances collection keyed by path id, which also does network encoding. Owners are kept
 * in a separate map that the holder keeps in step: addPath records the first owner, addOwner adds
 * more, removeOwner reports when the last one is gone, and removePath clears both. Owners are
 * saved by PathDataSource, and the methods here never send them over the network.
 */
package net.dorrinor.ascension.api.ascension.core.path;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncedInstances;

import org.jspecify.annotations.Nullable;

/**
 * Stores the paths an entity cultivates, by id, with the owners that granted them (a command, a
 * physique, a bloodline...). A path stays while at least one owner holds it.
 */
public class PathHolder implements DataSourceInstance<PathDataSource> {

    /**
     * One instance per path id; the encode and decode references let the collection sync single
     * instances.
     */
    private final SyncedInstances<PathInstance<?>> paths =
            new SyncedInstances<>(PathInstance::getPathId, PathInstance::encode, PathInstance::decode);
    /**
     * An owner set can be left empty here after removeOwner and only goes away with removePath.
     */
    private final Map<Identifier, Set<Identifier>> pathOwners = new HashMap<>();

    public Collection<Identifier> getPaths() {
        return paths.ids();
    }

    public @Nullable PathInstance<?> getPath(Identifier id) {
        return paths.get(id);
    }

    public Collection<PathInstance<?>> getPathInstances() {
        return paths.values();
    }

    public boolean hasPath(Identifier id) {
        return paths.contains(id);
    }

    /**
     * Puts a new path in with its first owner; false when the path is already held.
     */
    public boolean addPath(PathInstance<?> instance, Identifier owner) {
        // When the path is already held, the owner is not recorded; callers add it with addOwner.
        if (!paths.add(instance)) return false;
        pathOwners.computeIfAbsent(instance.getPathId(), ignored -> new HashSet<>()).add(owner);
        return true;
    }

    public boolean addOwner(Identifier id, Identifier owner) {
        if (!paths.contains(id)) return false;
        // False when the path is not held or the owner was already in the set.
        return pathOwners.computeIfAbsent(id, ignored -> new HashSet<>()).add(owner);
    }

    /**
     * Takes the owner's claim away. Returns true when no owner is left, the path then having to be
     * removed with {@link #removePath}.
     */
    public boolean removeOwner(Identifier id, Identifier owner) {
        Set<Identifier> owners = pathOwners.get(id);
        // False when the path has no owners or this owner was not among them. For example,
        // removing owner A from {A, B} gives false, and then removing B gives true.
        if (owners == null || !owners.remove(owner)) return false;
        return owners.isEmpty();
    }

    public @Nullable PathInstance<?> removePath(Identifier id) {
        // Clears the owners together with the instance, so a later addPath starts a fresh owner
        // set.
        pathOwners.remove(id);
        return paths.remove(id);
    }

    public Set<Identifier> getOwners(Identifier id) {
        Set<Identifier> owners = pathOwners.get(id);
        // Returns an immutable copy, so callers cannot edit the owner set through it.
        return owners == null ? Set.of() : Set.copyOf(owners);
    }

    public void markPathDirty(Identifier id) {
        // Hands the id to the synced collection's dirty marking.
        paths.markDirty(id);
    }

    /**
     * These four are package-private and called only by PathDataSource's sync handlers.
     */
    void encodeFull(ByteBuf buf, RegistryAccess access) {
        paths.encodeFull(buf, access);
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        paths.decodeFull(buf, access);
    }

    void encodePartial(ByteBuf buf, RegistryAccess access) {
        paths.encodePartial(buf, access);
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        paths.decodePartial(buf, access);
    }

    @Override
    public PathDataSource getDataSource() {
        return CoreDataSources.PATH_DATA_SOURCE.get();
    }
}
