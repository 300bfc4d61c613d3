/*
 * Gives two SyncHandler strategies for a TechniqueHolder, and both decode into an existing holder
 * rather than creating a new one. The full handler uses the holder's encodeFull and decodeFull
 * methods. The partial handler uses encodePartial and decodePartial instead. Each handler only
 * forwards to the holder, so the wire format belongs to the holder.
 */
package net.dorrinor.ascension.api.ascension.core.technique;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public class TechniqueSyncHandlers {
    /**
     * Both ends must use the same handler, since bytes from encodeFull are read back only by
     * decodeFull.
     */
    public static class FullPatchSyncHandler implements SyncHandler<TechniqueHolder> {

        @Override
        public void decode(final TechniqueHolder existingEncodable, final ByteBuf buf, final RegistryAccess registryAccess) {
            existingEncodable.decodeFull(buf, registryAccess);
        }

        @Override
        public void encode(final TechniqueHolder encodable, final ByteBuf buf, final RegistryAccess registryAccess) {
            encodable.encodeFull(buf, registryAccess);
        }
    }

    /**
     * Pairs encodePartial with decodePartial in the same way; mixing these with the full pair
     * would misread the buffer.
     */
    public static class PartialPatchSyncHandler implements SyncHandler<TechniqueHolder> {

        @Override
        public void decode(final TechniqueHolder existingEncodable, final ByteBuf buf, final RegistryAccess registryAccess) {
            existingEncodable.decodePartial(buf, registryAccess);
        }

        @Override
        public void encode(final TechniqueHolder encodable, final ByteBuf buf, final RegistryAccess registryAccess) {
            encodable.encodePartial(buf, registryAccess);
        }
    }
}
