/*
 * Holds an entity's bloodline instances, keyed by bloodline id. A SyncedInstances collection does
 * the storing and also handles full and partial network encoding. The public methods are plain
 * lookups and edits on that collection. The encode and decode methods are package-private, so only
 * code in this package, such as the sync handlers, moves holder data over the network.
 */
package net.dorrinor.ascension.api.ascension.core.bloodline;

import io.netty.buffer.ByteBuf;

import java.util.Collection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSourceInstance;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncedInstances;

import org.jspecify.annotations.Nullable;

/**
 * Stores the bloodlines an entity has learnt, by id.
 */
public class BloodlineHolder implements DataSourceInstance<BloodlineDataSource> {

    /**
     * The key function means one instance per bloodline id. The encode and decode references let
     * the collection write and rebuild single instances during sync.
     */
    private final SyncedInstances<BloodlineInstance<?>> bloodlines =
            new SyncedInstances<>(BloodlineInstance::getBloodlineId, BloodlineInstance::encode, BloodlineInstance::decode);

    /**
     * Returns whatever the synced collection reports for the insert.
     */
    public boolean addBloodline(BloodlineInstance<?> instance) {
        return bloodlines.add(instance);
    }

    /**
     * Returns the removed instance, or null when the id was not held.
     */
    public @Nullable BloodlineInstance<?> removeBloodline(Identifier id) {
        return bloodlines.remove(id);
    }

    public boolean hasBloodline(Identifier id) {
        return bloodlines.contains(id);
    }

    public @Nullable BloodlineInstance<?> getBloodline(Identifier id) {
        return bloodlines.get(id);
    }

    public Collection<Identifier> getBloodlines() {
        return bloodlines.ids();
    }

    public Collection<BloodlineInstance<?>> getBloodlineInstances() {
        return bloodlines.values();
    }

    /**
     * Full sync goes through the collection's encodeFull; the partial methods below go through its
     * partial variants.
     */
    void encodeFull(ByteBuf buf, RegistryAccess access) {
        bloodlines.encodeFull(buf, access);
    }

    void decodeFull(ByteBuf buf, RegistryAccess access) {
        bloodlines.decodeFull(buf, access);
    }

    void encodePartial(ByteBuf buf, RegistryAccess access) {
        bloodlines.encodePartial(buf, access);
    }

    void decodePartial(ByteBuf buf, RegistryAccess access) {
        bloodlines.decodePartial(buf, access);
    }

    @Override
    public BloodlineDataSource getDataSource() {
        return CoreDataSources.BLOODLINE_DATA_SOURCE.get();
    }
}
