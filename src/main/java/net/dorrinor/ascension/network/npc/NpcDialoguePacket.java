/*
 * Carries a snapshot of one cultivator NPC's dialogue state from the server to the client and
 * opens the dialogue screen with it. The record bundles the NPC's identity, the spoken message,
 * relationship stats, feature unlock flags, duel record and realm. The codec sends these field by
 * field, and the client handler passes the whole packet to NpcDialogueScreen.open on the main
 * thread.
 */
package net.dorrinor.ascension.network.npc;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.gui.NpcDialogueScreen;

public record NpcDialoguePacket(int entityId,
                                UUID uuid,
                                String name,
                                String message,
                                boolean challenged,
                                boolean guidance,
                                boolean enlightened,
                                String personality,
                                String standing,
                                int respect,
                                String affiliation,
                                int reputation,
                                String giftHint,
                                int talks,
                                boolean giftUnlocked,
                                boolean insultUnlocked,
                                boolean challengeUnlocked,
                                boolean guidanceUnlocked,
                                boolean mortalAvailable,
                                boolean mortalActive,
                                int wins,
                                int losses,
                                String realm) implements CustomPacketPayload {
    public static final Type<NpcDialoguePacket> TYPE = new Type<>(AscensionCraft.prefix("npc_dialogue"));

    public static final StreamCodec<FriendlyByteBuf, NpcDialoguePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NpcDialoguePacket decode(FriendlyByteBuf buf) {
            // Decode must mirror encode exactly: the same 23 fields, in the same order, with the
            // same string limits. Otherwise every later field is misread.
            return new NpcDialoguePacket(
                    buf.readVarInt(),
                    buf.readUUID(),
                    buf.readUtf(128),
                    buf.readUtf(512),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readUtf(48),
                    buf.readUtf(24),
                    buf.readVarInt(),
                    buf.readUtf(24),
                    buf.readVarInt(),
                    buf.readUtf(256),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readUtf(128)
            );
        }

        @Override
        public void encode(FriendlyByteBuf buf, NpcDialoguePacket packet) {
            buf.writeVarInt(packet.entityId());
            buf.writeUUID(packet.uuid());
            // writeUtf throws when a string is longer than its limit, so senders must keep names
            // within 128 characters, messages within 512, gift hints within 256, and so on.
            // readUtf enforces the same limits on the receiving side.
            buf.writeUtf(packet.name(), 128);
            buf.writeUtf(packet.message(), 512);
            // Each boolean costs one byte and is positional, so swapping two of these writes
            // silently swaps their meanings. That holds for the three flags here and for the six
            // unlock and mortal flags below.
            buf.writeBoolean(packet.challenged());
            buf.writeBoolean(packet.guidance());
            buf.writeBoolean(packet.enlightened());
            buf.writeUtf(packet.personality(), 48);
            buf.writeUtf(packet.standing(), 24);
            // respect, reputation, talks, wins and losses are VarInts. Values under 128 take one
            // byte, and negative values take five.
            buf.writeVarInt(packet.respect());
            buf.writeUtf(packet.affiliation(), 24);
            buf.writeVarInt(packet.reputation());
            buf.writeUtf(packet.giftHint(), 256);
            buf.writeVarInt(packet.talks());
            buf.writeBoolean(packet.giftUnlocked());
            buf.writeBoolean(packet.insultUnlocked());
            buf.writeBoolean(packet.challengeUnlocked());
            buf.writeBoolean(packet.guidanceUnlocked());
            buf.writeBoolean(packet.mortalAvailable());
            buf.writeBoolean(packet.mortalActive());
            buf.writeVarInt(packet.wins());
            buf.writeVarInt(packet.losses());
            buf.writeUtf(packet.realm(), 128);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(NpcDialoguePacket packet, IPayloadContext context) {
        // The screen has to be opened on the client main thread, so it is queued as work rather
        // than called directly from the network handler.
        context.enqueueWork(() -> NpcDialogueScreen.open(packet));
    }
}
