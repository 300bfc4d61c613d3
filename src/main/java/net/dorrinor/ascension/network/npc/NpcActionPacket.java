/*
 * Lets a client request one interaction with a cultivator NPC. The packet names the NPC by its
 * network entity id plus its UUID, and carries an Action constant. The server handler resolves the
 * entity in the sender's level, checks it and then dispatches the action to the matching method on
 * the NPC.
 */
package net.dorrinor.ascension.network.npc;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;

public record NpcActionPacket(int entityId, UUID uuid, Action action) implements CustomPacketPayload {
    public static final Type<NpcActionPacket> TYPE = new Type<>(AscensionCraft.prefix("npc_action"));

    public static final StreamCodec<FriendlyByteBuf, NpcActionPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NpcActionPacket decode(FriendlyByteBuf buf) {
            // Fields are read in the order encode writes them. readEnum and writeEnum send the
            // ordinal, so reordering the Action constants changes what existing values mean on the
            // wire.
            return new NpcActionPacket(buf.readVarInt(), buf.readUUID(), buf.readEnum(Action.class));
        }

        @Override
        public void encode(FriendlyByteBuf buf, NpcActionPacket packet) {
            buf.writeVarInt(packet.entityId());
            buf.writeUUID(packet.uuid());
            buf.writeEnum(packet.action());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(NpcActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(player.level().getEntity(packet.entityId()) instanceof CultivatorNpcEntity npc)) {
                return;
            }
            // The UUID check rejects an entity id that now belongs to a different entity. 36 is a
            // squared distance, so the NPC must be within 6 blocks. Spectators are refused.
            if (!npc.getUUID().equals(packet.uuid()) || !npc.isAlive() || npc.distanceToSqr(player) > 36D || player.isSpectator()) {
                return;
            }
            // Each current Action constant has a case. A new constant without a case would be
            // silently ignored, since there is no default branch.
            switch (packet.action()) {
                case TALK -> npc.speak(player);
                case CHALLENGE -> npc.challenge(player);
                case MORTAL_CONFRONTATION -> npc.mortalConfrontation(player);
                case WITHDRAW -> npc.withdraw(player);
                case GUIDANCE -> npc.guide(player);
                case GIFT -> npc.gift(player);
                case INSULT -> npc.insult(player);
            }
        });
    }

    public enum Action {
        TALK,
        CHALLENGE,
        MORTAL_CONFRONTATION,
        WITHDRAW,
        GUIDANCE,
        GIFT,
        INSULT
    }
}
