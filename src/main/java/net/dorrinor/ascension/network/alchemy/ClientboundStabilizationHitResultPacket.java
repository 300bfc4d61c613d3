/*
 * Tells the client whether a stabilization hit on an alchemy furnace was accepted, and forwards
 * the furnace position, seed, target index and verdict to the client-side stabilization logic. The
 * server builds this packet in ServerboundStabilizationHitPacket's handler after the furnace has
 * judged the hit, so a result is sent for each hit that reaches a furnace.
 */
package net.dorrinor.ascension.network.alchemy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.alchemy.AlchemyStabilizationClient;

public record ClientboundStabilizationHitResultPacket(BlockPos furnacePos, long seed, int targetIndex,
                                                      boolean accepted) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundStabilizationHitResultPacket> TYPE =
            new CustomPacketPayload.Type<>(AscensionCraft.prefix("stabilization_hit_result"));
    public static final StreamCodec<FriendlyByteBuf, ClientboundStabilizationHitResultPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeBlockPos(packet.furnacePos());
                        buf.writeLong(packet.seed());
                        // The target index is a VarInt, so small indices take one byte. The
                        // decoder must read the fields in exactly this order: position, long seed,
                        // VarInt index, boolean.
                        buf.writeVarInt(packet.targetIndex());
                        buf.writeBoolean(packet.accepted());
                    },
                    buf -> new ClientboundStabilizationHitResultPacket(
                            buf.readBlockPos(),
                            buf.readLong(),
                            buf.readVarInt(),
                            buf.readBoolean()
                    )
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundStabilizationHitResultPacket packet, IPayloadContext context) {
        // The call is deferred to the client's main thread, and all four fields are passed on
        // unchanged.
        context.enqueueWork(() -> AlchemyStabilizationClient.onHitResult(
                packet.furnacePos(),
                packet.seed(),
                packet.targetIndex(),
                packet.accepted()
        ));
    }
}
