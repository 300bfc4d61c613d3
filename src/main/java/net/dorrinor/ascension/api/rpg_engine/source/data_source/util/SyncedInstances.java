/*
 * Keeps a holder's instances keyed by the id idOf gives, in insertion order, and records which ids
 * changed since the last sync. add, remove and markDirty fill the dirty and removed sets,
 * encodePartial sends just those, and decodePartial applies them on the receiving copy. The full
 * pair sends or replaces everything instead. Every encode and decode empties both sets, so each
 * partial patch carries only the changes since the one before. dirty only holds ids that are
 * present, and the two sets never share an id.
 */
package net.dorrinor.ascension.api.rpg_engine.source.data_source.util;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.zenithlib.network.ByteBufHelpers;

import org.jspecify.annotations.Nullable;

/**
 * A holder's instances by id, in the order they were added. dirty and removed track changes since
 * the last encode or decode, for the partial sync.
 */
public final class SyncedInstances<I> {

    /**
     * Writes one instance; the matching Decoder must read the same layout.
     */
    public interface Encoder<I> {
        void encode(I instance, ByteBuf buf, RegistryAccess access);
    }

    public interface Decoder<I> {
        @Nullable I decode(ByteBuf buf, RegistryAccess access);
    }

    private final Map<Identifier, I> instances = new LinkedHashMap<>();
    private final Set<Identifier> dirty = new HashSet<>();
    private final Set<Identifier> removed = new HashSet<>();
    private final Function<I, Identifier> idOf;
    private final Encoder<I> encoder;
    private final Decoder<I> decoder;

    public SyncedInstances(Function<I, Identifier> idOf, Encoder<I> encoder, Decoder<I> decoder) {
        this.idOf = idOf;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /**
     * False when an instance with the same id is already held.
     */
    public boolean add(I instance) {
        // A duplicate id leaves the held instance and both sync sets untouched.
        Identifier id = idOf.apply(instance);
        if (instances.containsKey(id)) return false;
        instances.put(id, instance);
        // Re-adding an id removed since the last sync sends it as an update instead of a removal.
        removed.remove(id);
        dirty.add(id);
        return true;
    }

    public @Nullable I remove(Identifier id) {
        I instance = instances.remove(id);
        if (instance != null) {
            // Dropping the id from dirty keeps encodePartial from looking up an instance that is
            // gone.
            dirty.remove(id);
            removed.add(id);
        }
        return instance;
    }

    public void markDirty(Identifier id) {
        if (instances.containsKey(id)) dirty.add(id);
    }

    public boolean contains(Identifier id) {
        return instances.containsKey(id);
    }

    public @Nullable I get(Identifier id) {
        return instances.get(id);
    }

    public Collection<Identifier> ids() {
        return instances.keySet();
    }

    public Collection<I> values() {
        return instances.values();
    }

    public Map<Identifier, I> snapshot() {
        return new LinkedHashMap<>(instances);
    }

    public void clear() {
        instances.clear();
        clearSyncState();
    }

    public void encodeFull(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(instances.size());
        for (I instance : instances.values()) encoder.encode(instance, buf, access);
        // The full dump already covers every pending change, so they are dropped.
        clearSyncState();
    }

    public void decodeFull(ByteBuf buf, RegistryAccess access) {
        // The receiver's own instances are discarded first, so ids missing from the full dump do
        // not survive.
        instances.clear();
        decodeInstances(buf, access);
        clearSyncState();
    }

    /**
     * Layout: int dirty count, each dirty instance, int removed count, each removed id.
     */
    public void encodePartial(ByteBuf buf, RegistryAccess access) {
        // Example: after add(A), add(B), remove(A) since the last sync, dirty is {B} and removed
        // is {A}, so this writes 1, B, 1, A.
        buf.writeInt(dirty.size());
        for (Identifier id : dirty) encoder.encode(instances.get(id), buf, access);
        buf.writeInt(removed.size());
        for (Identifier id : removed) ByteBufHelpers.encodeIdentifier(id, buf);
        clearSyncState();
    }

    public void decodePartial(ByteBuf buf, RegistryAccess access) {
        decodeInstances(buf, access);
        int count = buf.readInt();
        // Dirty instances were put first, replacing any held instance with the same id; removed
        // ids are then taken out, and an id the receiver never had is skipped by Map.remove.
        for (int i = 0; i < count; i++) instances.remove(ByteBufHelpers.decodeIdentifier(buf));
        clearSyncState();
    }

    private void decodeInstances(ByteBuf buf, RegistryAccess access) {
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            I instance = decoder.decode(buf, access);
            // A null from the decoder adds nothing for that entry.
            if (instance != null) instances.put(idOf.apply(instance), instance);
        }
    }

    private void clearSyncState() {
        dirty.clear();
        removed.clear();
    }
}
