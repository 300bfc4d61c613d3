/*
 * Carries an off-hand cooldown length in ticks, encoded as a VarInt, and stores it in the client
 * dual-wield state when handled.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.combat.DualWieldClientState;

public record OffhandCooldownPayload(int ticks) implements CustomPacketPayload {
    public static final Type<OffhandCooldownPayload> TYPE = new Type<>(AscensionCraft.prefix("offhand_cooldown"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OffhandCooldownPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.ticks),
            buf -> new OffhandCooldownPayload(buf.readVarInt()));

    @Override
    public Type<OffhandCooldownPayload> type() {
        return TYPE;
    }

    public static void handle(OffhandCooldownPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The value is passed through as received on the main game thread. A zero or negative
            // tick count is not filtered here.
            DualWieldClientState.setCooldown(payload.ticks());
        });
    }
}
