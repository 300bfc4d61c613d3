/*
 * Server-to-client payload announcing one tribulation instance: its UUID, the tribulation id, its
 * dimension, its position and an opaque block of state bytes. The codec writes these fields in a
 * fixed order and reads them back in the same order. The state bytes carry a varint length prefix
 * so decode knows where they end. On receipt, the packet is passed to ClientTribulationManager.add
 * on the client's main thread.
 */
package net.dorrinor.ascension.network.tribulation;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.api.ascension.core.tribulation.client.ClientTribulationManager;

/**
 * A tribulation instance shown to a client: its id, the tribulation, where it is and its state data.
 */
public record ClientboundTribulationAddPacket(UUID id, Identifier tribulation, ResourceKey<Level> dimension, Vec3 position,
                                              ByteBuf data) implements CustomPacketPayload {
    public static final Type<ClientboundTribulationAddPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "tribulation_add"));

    public static final StreamCodec<FriendlyByteBuf, ClientboundTribulationAddPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ClientboundTribulationAddPacket decode(FriendlyByteBuf buf) {
            UUID id = buf.readUUID();
            Identifier tribulation = buf.readIdentifier();
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, buf.readIdentifier());
            Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            // readSlice shares the incoming buffer's memory, so copiedBuffer copies the bytes into
            // a buffer the packet owns and can keep after the network buffer is released.
            ByteBuf data = Unpooled.copiedBuffer(buf.readSlice(buf.readVarInt()));
            return new ClientboundTribulationAddPacket(id, tribulation, dimension, position, data);
        }

        @Override
        public void encode(FriendlyByteBuf buf, ClientboundTribulationAddPacket packet) {
            buf.writeUUID(packet.id());
            buf.writeIdentifier(packet.tribulation());
            // Only the dimension's identifier is sent; decode rebuilds the key under
            // Registries.DIMENSION.
            buf.writeIdentifier(packet.dimension().identifier());
            buf.writeDouble(packet.position().x);
            buf.writeDouble(packet.position().y);
            buf.writeDouble(packet.position().z);
            // duplicate gives an independent reader index over the same bytes, so writing them
            // does not use up packet.data, and the packet can be encoded more than once.
            ByteBuf data = packet.data().duplicate();
            // Example: 12 readable bytes are written as varint 12 followed by those 12 bytes,
            // matching the readVarInt and readSlice pair in decode.
            buf.writeVarInt(data.readableBytes());
            buf.writeBytes(data);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundTribulationAddPacket packet, IPayloadContext ctx) {
        // The packet is queued to the main thread before ClientTribulationManager sees it.
        ctx.enqueueWork(() -> ClientTribulationManager.add(packet));
    }
}
