/*
 * Tells the client to close the rift with the given id. It sends only the rift's UUID, and the
 * handler removes that rift from SpaceRiftClientState on the main thread.
 */
package net.dorrinor.ascension.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.visual.SpaceRiftClientState;

public record SpaceRiftClosePayload(UUID riftId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpaceRiftClosePayload> TYPE = new CustomPacketPayload.Type<>(AscensionCraft.prefix("space_rift_close"));
    /**
     * The wire form is a single UUID, written as two longs, for 16 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpaceRiftClosePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.riftId),
            buf -> new SpaceRiftClosePayload(buf.readUUID())
    );

    @Override
    public Type<SpaceRiftClosePayload> type() {
        return TYPE;
    }

    public static void handle(SpaceRiftClosePayload payload, IPayloadContext context) {
        // This handler does not check the dimension, unlike the open payload; the id alone selects
        // which client-side rift to close.
        context.enqueueWork(() -> SpaceRiftClientState.get().close(payload.riftId));
    }
}
