/*
 * Two SyncHandler adapters that forward to the holder's package-private codec. The full handler
 * writes or replaces every core, and the partial one sends only dirty cores and removed ids.
 * GoldenCoreDataSource picks between them by its fullPatch flag. Both encoders clear the holder's
 * dirty and removed sets, so whichever one runs uses up the pending changes.
 */
package net.dorrinor.ascension.api.ascension.core.golden_core.data_source;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public class GoldenCoreSyncHandlers {

    public static class FullPatchSyncHandler implements SyncHandler<GoldenCoreHolder> {
        @Override
        public void decode(GoldenCoreHolder existingEncodable, ByteBuf byteBuf, RegistryAccess registryAccess) {
            existingEncodable.decodeFull(byteBuf, registryAccess);
        }

        @Override
        public void encode(GoldenCoreHolder encodable, ByteBuf byteBuf, RegistryAccess registryAccess) {
            encodable.encodeFull(byteBuf, registryAccess);
        }
    }

    public static class PartialPatchSyncHandler implements SyncHandler<GoldenCoreHolder> {
        @Override
        public void decode(GoldenCoreHolder existingEncodable, ByteBuf byteBuf, RegistryAccess registryAccess) {
            existingEncodable.decodePartial(byteBuf, registryAccess);
        }

        @Override
        public void encode(GoldenCoreHolder encodable, ByteBuf byteBuf, RegistryAccess registryAccess) {
            encodable.encodePartial(byteBuf, registryAccess);
        }
    }

}
