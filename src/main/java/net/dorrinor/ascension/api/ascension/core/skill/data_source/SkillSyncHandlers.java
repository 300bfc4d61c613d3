/*
 * Adapts a skill holder to the sync interface in two modes. One forwards to the holder's full
 * encode and decode, the other to its partial ones.
 */
package net.dorrinor.ascension.api.ascension.core.skill.data_source;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public class SkillSyncHandlers {

    public static class FullPatchSyncHandler implements SyncHandler<SkillHolder> {

        @Override
        public void decode(SkillHolder existingEncodable, ByteBuf buf, RegistryAccess access) {
            existingEncodable.decodeFull(buf, access);
        }

        @Override
        public void encode(SkillHolder encodable, ByteBuf buf, RegistryAccess access) {
            encodable.encodeFull(buf, access);
        }
    }

    public static class PartialPatchSyncHandler implements SyncHandler<SkillHolder> {

        @Override
        public void decode(SkillHolder existingEncodable, ByteBuf buf, RegistryAccess access) {
            existingEncodable.decodePartial(buf, access);
        }

        @Override
        public void encode(SkillHolder encodable, ByteBuf buf, RegistryAccess access) {
            encodable.encodePartial(buf, access);
        }
    }
}
