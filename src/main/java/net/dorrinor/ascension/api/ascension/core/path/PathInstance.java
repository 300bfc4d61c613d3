/*
 * Joins a path id, its registered Path and the entity's data on it, and forwards realm, progress
 * and realm-change calls to the Path with that data. Instances are built from the path registry by
 * create, read from NBT, or decoded from the network. Each build looks the id up in the registry,
 * and an unknown id yields null. The network form wraps the path's data in a length-prefixed
 * segment, so a reader can always step past it.
 */
package net.dorrinor.ascension.api.ascension.core.path;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.zenithlib.nbt.NbtHelpers;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * A path held by an entity: the path id, the path itself and the entity's {@link PathData} on it.
 */
public final class PathInstance<D extends PathData> {

    private final Identifier pathId;
    private final Path<D> path;
    private final D data;

    /**
     * Package-private: outside code builds instances through create, read or decode.
     */
    PathInstance(Identifier pathId, Path<D> path, D data) {
        this.pathId = pathId;
        this.path = path;
        this.data = data;
    }

    /**
     * Starts with the fresh data the path itself provides.
     */
    public static <D extends PathData> PathInstance<D> create(Identifier pathId, Path<D> path, RegistryAccess access) {
        return new PathInstance<>(pathId, path, path.newData(access));
    }

    /**
     * Null when the id is not in the path registry.
     */
    public static @Nullable PathInstance<?> create(Identifier pathId, RegistryAccess access) {
        // Looks the id up in the path registry through the given access.
        Path<?> path = CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, pathId, access);
        return path == null ? null : create(pathId, path, access);
    }

    public Identifier getPathId() {return pathId;}
    public Path<D> getPath() {return path;}
    public D getData() {return data;}

    public Component getName() {return path.getName(data);}

    public int getCurrentMajorRealm() {return data.getCurrentMajorRealm();}
    public int getCurrentMinorRealm() {return data.getCurrentMinorRealm();}
    public Realm getCurrentRealm() {return data.getCurrentRealm();}
    // From the mortal state (as while a path is removed) the next realm is 0_0.
    public Realm getNextRealm() {return data.getCurrentMajorRealm() < 0 ? Realm.of(0, 0) : path.getNextRealm(data);}
    public int getMaxMinorRealm(int majorRealm) {return path.getMaxMinorRealm(majorRealm);}

    public double getProgress() {return data.getProgress();}
    /**
     * Uses the data overload, so the cap follows the instance's current data.
     */
    public double getMaxProgress() {return path.getMaxProgress(data);}

    public boolean canProgress() {return path.canProgress(data);}

    public void progressPath(double amount, OriginSource source, LivingEntity entity) {
        path.progress(source, this, amount, entity);
    }

    public void handleRealmChange(Realm realm, OriginSource source) {
        path.changeRealm(source, this, realm);
    }

    /**
     * This instance if its path is of the given class, or null otherwise.
     */
    @SuppressWarnings("unchecked")
    public <E extends PathData, T extends Path<E>> @Nullable PathInstance<E> as(Class<T> pathClass) {
        // Only the path's class is checked. The caller must choose E to match the data type that
        // class uses.
        return pathClass.isInstance(path) ? (PathInstance<E>) this : null;
    }

    // -----------------------------------
    // NBT
    // -----------------------------------

    public void write(ValueOutput output, RegistryAccess access) {
        NbtHelpers.writeIdentifier(output, "id", pathId);
        path.serializerHandler().write(data, output.child("data"), access);
    }

    public static @Nullable PathInstance<?> read(ValueInput input, RegistryAccess access) {
        // A missing id or one not in the registry gives null, and the caller skips it.
        Identifier pathId = NbtHelpers.readIdentifier(input, "id");
        if (pathId == null) return null;
        Path<?> path = CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, pathId, access);
        return path == null ? null : readTyped(input, pathId, path, access);
    }

    private static <D extends PathData> PathInstance<D> readTyped(ValueInput input, Identifier pathId, Path<D> path, RegistryAccess access) {
        // A missing "data" child, or a serializer result of null, falls back to fresh data, so the
        // instance is still built.
        D data = input.child("data").map(d -> path.serializerHandler().read(d, access)).orElse(null);
        return new PathInstance<>(pathId, path, data != null ? data : path.newData(access));
    }

    // -----------------------------------
    // Network
    // -----------------------------------

    /**
     * The id, then the data as a length-prefixed segment, so an unknown path can be skipped.
     */
    public void encode(ByteBuf buf, RegistryAccess access) {
        ByteBufHelpers.encodeIdentifier(pathId, buf);
        // Data goes to a temporary buffer first so its byte length is known before writing. For
        // example, 12 bytes of data are written as the int 12 followed by those 12 bytes.
        ByteBuf dataBuf = Unpooled.buffer();
        path.syncHandler().encode(data, dataBuf, access);
        buf.writeInt(dataBuf.readableBytes());
        buf.writeBytes(dataBuf);
    }

    public static @Nullable PathInstance<?> decode(ByteBuf buf, RegistryAccess access) {
        Identifier pathId = ByteBufHelpers.decodeIdentifier(buf);
        // The segment is sliced off whether or not the path is known. This leaves the buffer at
        // the next entry even when an unknown id returns null.
        ByteBuf dataBuf = buf.readSlice(buf.readInt());
        Path<?> path = CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, pathId, access);
        return path == null ? null : decodeTyped(dataBuf, pathId, path, access);
    }

    private static <D extends PathData> PathInstance<D> decodeTyped(ByteBuf buf, Identifier pathId, Path<D> path, RegistryAccess access) {
        // Decodes into fresh data; the slice keeps the handler from reading past the segment.
        D data = path.newData(access);
        path.syncHandler().decode(data, buf, access);
        return new PathInstance<>(pathId, path, data);
    }
}
