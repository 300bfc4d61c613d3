/*
 * Provides two SyncHandler strategies for a BloodlineHolder, each forwarding encode and decode to
 * a matching pair of holder methods. Decode writes into an existing holder rather than building a
 * new one.
 */
package net.dorrinor.ascension.api.ascension.core.bloodline;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

public class BloodlineSyncHandlers
{
  /**
   * Sends the whole holder through encodeFull and applies it with decodeFull.
   */
  public static class FullPatchSyncHandler implements SyncHandler<BloodlineHolder>
  {
    @Override
    public void decode(BloodlineHolder existingEncodable, ByteBuf buf, RegistryAccess registryAccess)
    { existingEncodable.decodeFull(buf, registryAccess); }

    @Override
    public void encode(BloodlineHolder encodable, ByteBuf buf, RegistryAccess registryAccess)
    { encodable.encodeFull(buf, registryAccess); }
  }

  /**
   * Both ends must use this handler so that decodePartial reads what encodePartial wrote.
   */
  public static class PartialPatchSyncHandler implements SyncHandler<BloodlineHolder>
  {
    @Override
    public void decode(BloodlineHolder existingEncodable, ByteBuf buf, RegistryAccess registryAccess)
    { existingEncodable.decodePartial(buf, registryAccess); }

    @Override
    public void encode(BloodlineHolder encodable, ByteBuf buf, RegistryAccess registryAccess)
    { encodable.encodePartial(buf, registryAccess); }
  }
}
