package net.dorrinor.ascension.api.ascension.core.bloodline;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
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
 * Stores the bloodlines an entity has learnt, by id. dirty and removed track changes since the last
 * encode or decode.
 */
public class BloodlineHolder implements DataSourceInstance<BloodlineDataSource> {

    private final Map<Identifier, BloodlineInstance<?>> bloodlines = new LinkedHashMap<>();
    private final Set<Identifier> dirty = new HashSet<>();
    private final Set<Identifier> removed = new HashSet<>();

    public boolean addBloodline(BloodlineInstance<?> instance) {
        Identifier id = instance.getBloodlineId();
        if (bloodlines.containsKey(id)) return false;
        bloodlines.put(id, instance);
        removed.remove(id);
        dirty.add(id);
        return true;
    }

    public @Nullable BloodlineInstance<?> removeBloodline(Identifier id) {
        BloodlineInstance<?> instance = bloodlines.remove(id);
        if (instance != null) {
            dirty.remove(id);
            removed.add(id);
        }
        return instance;
    }

    public boolean hasBloodline(Identifier id) {
        return bloodlines.containsKey(id);
    }

    public @Nullable BloodlineInstance<?> getBloodline(Identifier id) {
        return bloodlines.get(id);
    }

    public Collection<Identifier> getBloodlines() {
        return bloodlines.keySet();
    }

    public Collection<BloodlineInstance<?>> getBloodlineInstances() {
        return bloodlines.values();
    }

    void encodeFull(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(bloodlines.size());
        for (BloodlineInstance<?> instance : bloodlines.values()) instance.encode(buf, access);
        clearSyncState();
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        bloodlines.clear();
        decodeInstances(buf, access);
        clearSyncState();
    }

    void encodePartial(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(dirty.size());
        for (Identifier id : dirty) bloodlines.get(id).encode(buf, access);
        buf.writeInt(removed.size());
        for (Identifier id : removed) ByteBufHelpers.encodeIdentifier(id, buf);
        clearSyncState();
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        decodeInstances(buf, access);
        int count = buf.readInt();
        for (int i = 0; i < count; i++) bloodlines.remove(ByteBufHelpers.decodeIdentifier(buf));
        clearSyncState();
    }

    private void decodeInstances(ByteBuf buf, RegistryAccess access) {
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            BloodlineInstance<?> instance = BloodlineInstance.decode(buf, access);
            if (instance != null) bloodlines.put(instance.getBloodlineId(), instance);
        }
    }

    private void clearSyncState() {
        dirty.clear();
        removed.clear();
    }

    @Override
    public BloodlineDataSource getDataSource() {
        return CoreDataSources.BLOODLINE_DATA_SOURCE.get();
    }
}
