/*
 * Tells the handler to start a lightning flash visual for an entity id, with a direction given by
 * x and z components. The codec writes the id as a VarInt and then the two floats, and decode
 * reads them back in the same order. Any change to one side must be mirrored in the other, or
 * every later field shifts.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.client.renderer.layer.LightningStepVisuals;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record LightningFlashPacket(int entityId, float dirX, float dirZ) implements CustomPacketPayload {
    public static final Type<LightningFlashPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "lightning_flash")
    );

    public static final StreamCodec<FriendlyByteBuf, LightningFlashPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public LightningFlashPacket decode(FriendlyByteBuf buf) {
                    return new LightningFlashPacket(buf.readVarInt(), buf.readFloat(), buf.readFloat());
                }

                @Override
                public void encode(FriendlyByteBuf buf, LightningFlashPacket packet) {
                    buf.writeVarInt(packet.entityId());
                    buf.writeFloat(packet.dirX());
                    buf.writeFloat(packet.dirZ());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(LightningFlashPacket packet, IPayloadContext ctx) {
        // The flash is started on the main game thread through enqueueWork. Looking up the entity
        // from the raw id is left to LightningStepVisuals.
        ctx.enqueueWork(() -> LightningStepVisuals.startLightningFlash(packet.entityId(), packet.dirX(), packet.dirZ()));
    }
}
