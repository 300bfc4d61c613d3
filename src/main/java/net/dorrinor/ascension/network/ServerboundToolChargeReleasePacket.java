/*
 * Tells the server that the player has let go of a charged tool action. It carries no data, so the
 * message itself is the signal. Its handler asks QiCoatingMining to release the area effect for
 * the sender on the main game thread.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingMining;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record ServerboundToolChargeReleasePacket() implements CustomPacketPayload {
    public static final Type<ServerboundToolChargeReleasePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ascension", "tool_charge_release"));

    /**
     * StreamCodec.unit writes no bytes and always decodes to this single shared instance. Encoding
     * checks that the value equals that instance, and any instance of this field-less record is
     * equal to it.
     */
    public static final StreamCodec<FriendlyByteBuf, ServerboundToolChargeReleasePacket> STREAM_CODEC =
            StreamCodec.unit(new ServerboundToolChargeReleasePacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundToolChargeReleasePacket packet, IPayloadContext context) {
        // The release is queued onto the main game thread rather than run on the network thread.
        context.enqueueWork(() -> {
            Player currentPlayer = context.player();
            // Only a ServerPlayer triggers the release; if the context player is anything else,
            // the packet does nothing.
            if (currentPlayer instanceof ServerPlayer player) {
                QiCoatingMining.releaseArea(player);
            }
        });
    }
}
