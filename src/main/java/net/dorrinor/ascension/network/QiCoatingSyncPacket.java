/*
 * Syncs one qi coating channel of an entity, identified by UUID, to the client state, where a null
 * coating means no coating on that channel. The encoded form is the UUID, then the channel, then a
 * presence boolean. The coating id and its start tick, as a VarLong, follow only when a coating is
 * present. Encode and decode must keep this exact order.
 */
package net.dorrinor.ascension.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.api.ascension.core.qi_coating.QiCoatingChannel;
import net.dorrinor.ascension.client.visual.QiCoatingClientState;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public record QiCoatingSyncPacket(
        UUID entity,
        QiCoatingChannel channel,
        @Nullable Identifier coating,
        long startTick
) implements CustomPacketPayload {
    public static final Type<QiCoatingSyncPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "qi_coating_sync")
    );

    public static final StreamCodec<FriendlyByteBuf, QiCoatingSyncPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public QiCoatingSyncPacket decode(FriendlyByteBuf buf) {
                    UUID entity = UUIDUtil.STREAM_CODEC.decode(buf);
                    QiCoatingChannel channel = QiCoatingChannel.STREAM_CODEC.decode(buf);
                    // The presence flag decides both reads. Without a coating, neither the id nor
                    // the start tick is on the wire, so startTick becomes 0. A packet built with a
                    // null coating and startTick 500 therefore arrives with startTick 0.
                    Identifier coating = buf.readBoolean() ? buf.readIdentifier() : null;
                    long startTick = coating == null ? 0L : buf.readVarLong();
                    return new QiCoatingSyncPacket(entity, channel, coating, startTick);
                }

                @Override
                public void encode(FriendlyByteBuf buf, QiCoatingSyncPacket packet) {
                    UUIDUtil.STREAM_CODEC.encode(buf, packet.entity());
                    QiCoatingChannel.STREAM_CODEC.encode(buf, packet.channel());
                    buf.writeBoolean(packet.coating() != null);
                    if (packet.coating() != null) {
                        buf.writeIdentifier(packet.coating());
                        buf.writeVarLong(packet.startTick());
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * All four fields, including a null coating, go to QiCoatingClientState.accept on the main
     * game thread.
     */
    public static void handle(QiCoatingSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> QiCoatingClientState.accept(
                packet.entity(),
                packet.channel(),
                packet.coating(),
                packet.startTick()
        ));
    }
}
