/*
 * Sends the server a signed step count for changing the distance used by sword control. The count
 * travels as a VarInt. On the main game thread, the handler passes it unchanged to
 * SwordControlService.adjustDistance for the sending ServerPlayer.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.impl.core.skill.castable.SwordControlService;

/**
 * steps is sent without any range check here; any limits on it are applied, if at all, by
 * SwordControlService.
 */
public record SwordControlDistancePacket(int steps) implements CustomPacketPayload {
    public static final Type<SwordControlDistancePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ascension", "sword_control_distance"));

    public static final StreamCodec<FriendlyByteBuf, SwordControlDistancePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SwordControlDistancePacket decode(FriendlyByteBuf buf) {
            // A VarInt uses 1 byte for values 0 to 127, such as steps = 1, but 5 bytes for any
            // negative value, such as steps = -1.
            return new SwordControlDistancePacket(buf.readVarInt());
        }

        @Override
        public void encode(FriendlyByteBuf buf, SwordControlDistancePacket packet) {
            buf.writeVarInt(packet.steps);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SwordControlDistancePacket packet, IPayloadContext context) {
        // The adjustment is queued onto the main game thread rather than applied on the network
        // thread.
        context.enqueueWork(() -> {
            Player currentPlayer = context.player();
            // Only a ServerPlayer has its distance adjusted; if the context player is anything
            // else, the packet is ignored.
            if (currentPlayer instanceof ServerPlayer player) {
                SwordControlService.adjustDistance(player, packet.steps);
            }
        });
    }
}
