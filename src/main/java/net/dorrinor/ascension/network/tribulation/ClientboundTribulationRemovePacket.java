/*
 * Tells the client to drop one tribulation, identified by a single UUID that is the packet's
 * entire wire format. The handler defers the removal to the game thread.
 */
package net.dorrinor.ascension.network.tribulation;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.api.ascension.core.tribulation.client.ClientTribulationManager;

/**
 * A tribulation ended or was cancelled: the client drops its view of it.
 */
public record ClientboundTribulationRemovePacket(UUID id) implements CustomPacketPayload {
    public static final Type<ClientboundTribulationRemovePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "tribulation_remove"));

    public static final StreamCodec<FriendlyByteBuf, ClientboundTribulationRemovePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeUUID(packet.id()),
            buf -> new ClientboundTribulationRemovePacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundTribulationRemovePacket packet, IPayloadContext ctx) {
        // enqueueWork runs the removal on the game thread rather than the network thread, so the
        // client manager is only touched from one thread.
        ctx.enqueueWork(() -> ClientTribulationManager.remove(packet.id()));
    }
}
