/*
 * Network half of a data source: encode writes a value into a buffer and decode reads the same
 * layout back into an instance that already exists, so the two must handle matching fields in
 * matching order.
 */
package net.dorrinor.ascension.api.rpg_engine.source.data_source.util;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;

/**
 * Writes an object to the network and reads it back into an existing object.
 */
public interface SyncHandler<T> {
    void decode(T existing, ByteBuf buf, RegistryAccess access);

    void encode(T value, ByteBuf buf, RegistryAccess access);

    /**
     * For data with nothing to send: writes and reads nothing.
     */
    class UnitSyncHandler<T> implements SyncHandler<T> {
        @Override
        public void decode(T existing, ByteBuf buf, RegistryAccess access) {}

        @Override
        public void encode(T value, ByteBuf buf, RegistryAccess access) {}
    }
}
