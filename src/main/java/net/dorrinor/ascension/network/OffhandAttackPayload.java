/*
 * Carries the entity id of an off-hand attack target as a VarInt and hands it to
 * DualWielding.offhandAttack for the sending server player.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.impl.core.skill.passive.DualWielding;

public record OffhandAttackPayload(int targetId) implements CustomPacketPayload {
    public static final Type<OffhandAttackPayload> TYPE = new Type<>(AscensionCraft.prefix("offhand_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OffhandAttackPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.targetId),
            buf -> new OffhandAttackPayload(buf.readVarInt()));

    @Override
    public Type<OffhandAttackPayload> type() {
        return TYPE;
    }

    public static void handle(OffhandAttackPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // ctx.player() is read inside the queued work, and the attack runs only when that
            // player is a ServerPlayer; otherwise the payload does nothing. The target id is
            // passed on as received, and this handler does not look the entity up itself.
            Player player = ctx.player();
            if (player instanceof ServerPlayer serverPlayer) {
                DualWielding.offhandAttack(serverPlayer, payload.targetId());
            }
        });
    }
}
