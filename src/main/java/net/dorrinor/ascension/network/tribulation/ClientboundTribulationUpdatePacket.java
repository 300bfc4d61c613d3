/*
 * Tells a client that a tribulation it already tracks has moved or changed state. The codec writes
 * the id first. Then comes a presence flag followed by three doubles for the position. Last comes
 * a presence flag followed by a length-prefixed byte blob for the data. Decode reads these back in
 * exactly the same order, so encode and decode must always change together. The handler passes the
 * whole packet to the client manager on the game thread.
 */
package net.dorrinor.ascension.network.tribulation;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.api.ascension.core.tribulation.client.ClientTribulationManager;

import org.jspecify.annotations.Nullable;

/**
 * A change to a tribulation a client already has: its new position and/or its new state data, each
 * left null when unchanged.
 */
public record ClientboundTribulationUpdatePacket(UUID id, @Nullable Vec3 position, @Nullable ByteBuf data) implements CustomPacketPayload {
    public static final Type<ClientboundTribulationUpdatePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "tribulation_update"));

    public static final StreamCodec<FriendlyByteBuf, ClientboundTribulationUpdatePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ClientboundTribulationUpdatePacket decode(FriendlyByteBuf buf) {
            UUID id = buf.readUUID();
            Vec3 position = buf.readBoolean() ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
            // The slice only views the incoming buffer, so copying gives the packet its own bytes
            // that outlive that buffer.
            ByteBuf data = buf.readBoolean() ? Unpooled.copiedBuffer(buf.readSlice(buf.readVarInt())) : null;
            return new ClientboundTribulationUpdatePacket(id, position, data);
        }

        @Override
        public void encode(FriendlyByteBuf buf, ClientboundTribulationUpdatePacket packet) {
            buf.writeUUID(packet.id());
            buf.writeBoolean(packet.position() != null);
            if (packet.position() != null) {
                buf.writeDouble(packet.position().x);
                buf.writeDouble(packet.position().y);
                buf.writeDouble(packet.position().z);
            }
            buf.writeBoolean(packet.data() != null);
            if (packet.data() != null) {
                // Encoding from a duplicate leaves the packet's own reader index untouched, so the
                // same data can be encoded again. A blob with 12 readable bytes is written as the
                // varint 12 followed by those 12 bytes.
                ByteBuf data = packet.data().duplicate();
                buf.writeVarInt(data.readableBytes());
                buf.writeBytes(data);
            }
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundTribulationUpdatePacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientTribulationManager.update(packet));
    }
}
