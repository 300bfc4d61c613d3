/*
 * Carries a path identifier and a float progress from the server to the client, then hands both to
 * the cultivation progress HUD bar. The codec writes the identifier and then the float, and the
 * decoder reads them back in that same order.
 */
package net.dorrinor.ascension.network.alchemy;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.gui.elements.hud.CultivationProgressBar;

public record ClientboundMedicinalCultivationProgressPacket(Identifier pathId, float progress) implements CustomPacketPayload {
    public static final Type<ClientboundMedicinalCultivationProgressPacket> TYPE = new Type<>(AscensionCraft.prefix("medicinal_cultivation_progress"));
    public static final StreamCodec<FriendlyByteBuf, ClientboundMedicinalCultivationProgressPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeIdentifier(packet.pathId());
                buffer.writeFloat(packet.progress());
            },
            buffer -> new ClientboundMedicinalCultivationProgressPacket(buffer.readIdentifier(), buffer.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundMedicinalCultivationProgressPacket packet, IPayloadContext context) {
        // The update is queued so that the HUD change runs on the client's main thread instead of
        // the network thread. Progress is passed through unchanged, with no clamping here.
        context.enqueueWork(() -> CultivationProgressBar.showMedicinalProgress(packet.pathId(), packet.progress()));
    }
}
