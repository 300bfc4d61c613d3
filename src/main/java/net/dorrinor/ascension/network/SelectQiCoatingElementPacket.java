/*
 * Carries a player's choice of element for one qi-coating channel from the client to the server.
 * The codec writes the channel and then the element identifier, and decodes them in that same
 * order. On the server, handle moves the work onto the main game thread. There it passes the pair
 * to QiCoatingSelectionService for the sending player.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingSelectionService;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record SelectQiCoatingElementPacket(QiCoatingChannel channel, Identifier element) implements CustomPacketPayload {
    /**
     * Registered under the id ascension:select_qi_coating_element, which both sides must agree on
     * for the payload to be routed here.
     */
    public static final Type<SelectQiCoatingElementPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ascension", "select_qi_coating_element"));

    /**
     * The channel is written first, with its own codec, and the element identifier second; decode
     * must read in exactly this order or the fields would be misread.
     */
    public static final StreamCodec<FriendlyByteBuf, SelectQiCoatingElementPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SelectQiCoatingElementPacket decode(FriendlyByteBuf buf) {
            return new SelectQiCoatingElementPacket(QiCoatingChannel.STREAM_CODEC.decode(buf), buf.readIdentifier());
        }

        @Override
        public void encode(FriendlyByteBuf buf, SelectQiCoatingElementPacket packet) {
            QiCoatingChannel.STREAM_CODEC.encode(buf, packet.channel());
            buf.writeIdentifier(packet.element());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectQiCoatingElementPacket packet, IPayloadContext context) {
        // enqueueWork defers the selection to the main game thread, so the service runs outside
        // the network thread.
        context.enqueueWork(() -> {
            Player currentPlayer = context.player();
            // The selection is applied only when the context player is a ServerPlayer; any other
            // player is ignored and nothing happens.
            if (currentPlayer instanceof ServerPlayer player) {
                QiCoatingSelectionService.select(player, packet.channel(), packet.element());
            }
        });
    }
}
