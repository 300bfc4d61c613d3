/*
 * Carries one boolean that, when handled, sets the client-side dual-wield active flag. The codec
 * writes and reads only that boolean.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.combat.DualWieldClientState;

public record DualWieldStatePayload(boolean active) implements CustomPacketPayload {
    public static final Type<DualWieldStatePayload> TYPE = new Type<>(AscensionCraft.prefix("dual_wield_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DualWieldStatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBoolean(payload.active),
            buf -> new DualWieldStatePayload(buf.readBoolean()));

    @Override
    public Type<DualWieldStatePayload> type() {
        return TYPE;
    }

    public static void handle(DualWieldStatePayload payload, IPayloadContext ctx) {
        // enqueueWork defers the update to the main game thread instead of running it on the
        // network thread, so the client state is only touched there.
        ctx.enqueueWork(() -> DualWieldClientState.set(payload.active()));
    }
}
