package net.dorrinor.ascension.api.ascension.core.technique;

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
 * Stores the techniques an entity has learnt, by id. dirty and removed track changes since the last
 * encode or decode.
 */
public class TechniqueHolder implements DataSourceInstance<TechniqueDataSource> {

    private final Map<Identifier, TechniqueInstance<?>> techniques = new LinkedHashMap<>();
    private final Set<Identifier> dirty = new HashSet<>();
    private final Set<Identifier> removed = new HashSet<>();

    public boolean addTechnique(TechniqueInstance<?> instance) {
        Identifier id = instance.getTechniqueId();
        if (techniques.containsKey(id)) return false;
        techniques.put(id, instance);
        removed.remove(id);
        dirty.add(id);
        return true;
    }

    public @Nullable TechniqueInstance<?> removeTechnique(Identifier id) {
        TechniqueInstance<?> instance = techniques.remove(id);
        if (instance != null) {
            dirty.remove(id);
            removed.add(id);
        }
        return instance;
    }

    public boolean hasTechnique(Identifier id) {
        return techniques.containsKey(id);
    }

    public @Nullable TechniqueInstance<?> getTechnique(Identifier id) {
        return techniques.get(id);
    }

    public Collection<Identifier> getTechniques() {
        return techniques.keySet();
    }

    public Collection<TechniqueInstance<?>> getTechniqueInstances() {
        return techniques.values();
    }

    void encodeFull(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(techniques.size());
        for (TechniqueInstance<?> instance : techniques.values()) instance.encode(buf, access);
        clearSyncState();
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        techniques.clear();
        decodeInstances(buf, access);
        clearSyncState();
    }

    void encodePartial(ByteBuf buf, RegistryAccess access) {
        buf.writeInt(dirty.size());
        for (Identifier id : dirty) techniques.get(id).encode(buf, access);
        buf.writeInt(removed.size());
        for (Identifier id : removed) ByteBufHelpers.encodeIdentifier(id, buf);
        clearSyncState();
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        decodeInstances(buf, access);
        int count = buf.readInt();
        for (int i = 0; i < count; i++) techniques.remove(ByteBufHelpers.decodeIdentifier(buf));
        clearSyncState();
    }

    private void decodeInstances(ByteBuf buf, RegistryAccess access) {
        int size = buf.readInt();
        for (int i = 0; i < size; i++) {
            TechniqueInstance<?> instance = TechniqueInstance.decode(buf, access);
            if (instance != null) techniques.put(instance.getTechniqueId(), instance);
        }
    }

    private void clearSyncState() {
        dirty.clear();
        removed.clear();
    }

    @Override
    public TechniqueDataSource getDataSource() {
        return CoreDataSources.TECHNIQUE_DATA_SOURCE.get();
    }
}
