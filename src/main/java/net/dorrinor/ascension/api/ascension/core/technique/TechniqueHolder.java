/*
 * Holds an entity's learnt techniques in a SyncedInstances collection keyed by technique id. The
 * public methods add, remove and look up techniques by that id. The package-private encode and
 * decode methods write the whole set or a partial patch to a byte buffer for network sync. The
 * holder names TechniqueDataSource as its source through the core data source registry.
 */
package net.dorrinor.ascension.api.ascension.core.technique;

import io.netty.buffer.ByteBuf;

import java.util.Collection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncedInstances;

import org.jspecify.annotations.Nullable;

/**
 * Stores the techniques an entity has learnt, by id.
 */
public class TechniqueHolder implements DataSourceInstance<TechniqueDataSource> {

    /**
     * The id, encode and decode functions tell the collection how to key each technique and how to
     * send it over the network.
     */
    private final SyncedInstances<TechniqueInstance<?>> techniques =
            new SyncedInstances<>(TechniqueInstance::getTechniqueId, TechniqueInstance::encode, TechniqueInstance::decode);

    public boolean addTechnique(TechniqueInstance<?> instance) {
        return techniques.add(instance);
    }

    public @Nullable TechniqueInstance<?> removeTechnique(Identifier id) {
        return techniques.remove(id);
    }

    public boolean hasTechnique(Identifier id) {
        return techniques.contains(id);
    }

    public @Nullable TechniqueInstance<?> getTechnique(Identifier id) {
        return techniques.get(id);
    }

    public Collection<Identifier> getTechniques() {
        return techniques.ids();
    }

    public Collection<TechniqueInstance<?>> getTechniqueInstances() {
        return techniques.values();
    }

    /**
     * These four are package-private, so they can only be called from within this package. The
     * full pair sends the whole set, and the partial pair sends a patch.
     */
    void encodeFull(ByteBuf buf, RegistryAccess access) {
        techniques.encodeFull(buf, access);
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        techniques.decodeFull(buf, access);
    }

    void encodePartial(ByteBuf buf, RegistryAccess access) {
        techniques.encodePartial(buf, access);
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        techniques.decodePartial(buf, access);
    }

    /**
     * Looked up each call through the shared CoreDataSources entry rather than kept in a field.
     */
    @Override
    public TechniqueDataSource getDataSource() {
        return CoreDataSources.TECHNIQUE_DATA_SOURCE.get();
    }
}
