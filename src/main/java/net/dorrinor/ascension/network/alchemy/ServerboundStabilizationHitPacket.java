/*
 * Sends a player's stabilization hit from the client to the server: the furnace position, which
 * target was hit and the tick of the hit. The server handler checks that the sender is a player,
 * that the position is loaded and that it holds an alchemy furnace. It then lets the furnace judge
 * the hit and replies to the same player with a ClientboundStabilizationHitResultPacket carrying
 * the verdict and the furnace's current seed.
 */
package net.dorrinor.ascension.network.alchemy;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity;

public record ServerboundStabilizationHitPacket(BlockPos furnacePos, int targetIndex,
                                                int hitTick) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundStabilizationHitPacket> TYPE =
            new CustomPacketPayload.Type<>(AscensionCraft.prefix("stabilization_hit"));
    public static final StreamCodec<FriendlyByteBuf, ServerboundStabilizationHitPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeBlockPos(packet.furnacePos());
                        buf.writeVarInt(packet.targetIndex());
                        // The index and tick are VarInts. Negative values still encode, but they
                        // take five bytes.
                        buf.writeVarInt(packet.hitTick());
                    },
                    buf -> new ServerboundStabilizationHitPacket(
                            buf.readBlockPos(),
                            buf.readVarInt(),
                            buf.readVarInt()
                    )
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundStabilizationHitPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // A position in an unloaded chunk is dropped without a reply, as are a sender who is
            // not a server player and a block that is not a furnace.
            if (!player.level().isLoaded(packet.furnacePos())) {
                return;
            }

            BlockEntity blockEntity = player.level().getBlockEntity(packet.furnacePos());
            if (!(blockEntity instanceof AlchemyFurnaceBlockEntity furnace)) {
                return;
            }

            boolean accepted = furnace.hitStabilization(player, packet.targetIndex(), packet.hitTick());
            // A reply goes out whether or not the hit was accepted. The seed is read after
            // hitStabilization, so it reflects any change that call made.
            PacketDistributor.sendToPlayer(player, new ClientboundStabilizationHitResultPacket(
                    packet.furnacePos(),
                    furnace.stabilizationSeed(),
                    packet.targetIndex(),
                    accepted
            ));
        });
    }
}
