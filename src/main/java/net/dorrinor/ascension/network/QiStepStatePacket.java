/*
 * Syncs qi-step settings and an exhausted flag to QiStepClient, with null settings sent as an
 * absent marker. Only eight numeric settings go over the wire. The decoded QiStep is rebuilt with
 * empty lists and false for its remaining constructor arguments.
 */
package net.dorrinor.ascension.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.client.visual.QiStepClient;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveModifiers;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public record QiStepStatePacket(PassiveModifiers.@Nullable QiStep settings, boolean exhausted) implements CustomPacketPayload {
    public static final Type<QiStepStatePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "qi_step_state")
    );

    public static final StreamCodec<FriendlyByteBuf, QiStepStatePacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public QiStepStatePacket decode(FriendlyByteBuf buf) {
                    // The reads sit inside the constructor call and rely on Java evaluating
                    // arguments left to right. That order matches the write order: stepCost,
                    // jumpCost, hoverCost, hoverTicks as a VarInt, maxStrain, jumpStrain,
                    // hoverStrain and stepDistance. Whatever lists or flag the sending QiStep
                    // held, the client copy always has three empty lists and false.
                    PassiveModifiers.QiStep settings = buf.readBoolean()
                            ? new PassiveModifiers.QiStep(
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            List.of(),
                            List.of(),
                            List.of(),
                            false
                    )
                            : null;
                    // exhausted is read after the settings block, so it lands in the right place
                    // only once the presence flag and, when it is set, all eight values have been
                    // consumed.
                    return new QiStepStatePacket(settings, buf.readBoolean());
                }

                @Override
                public void encode(FriendlyByteBuf buf, QiStepStatePacket packet) {
                    PassiveModifiers.QiStep settings = packet.settings();
                    buf.writeBoolean(settings != null);
                    if (settings != null) {
                        buf.writeDouble(settings.stepCost());
                        buf.writeDouble(settings.jumpCost());
                        buf.writeDouble(settings.hoverCost());
                        buf.writeVarInt(settings.hoverTicks());
                        buf.writeDouble(settings.maxStrain());
                        buf.writeDouble(settings.jumpStrain());
                        buf.writeDouble(settings.hoverStrain());
                        buf.writeDouble(settings.stepDistance());
                    }
                    buf.writeBoolean(packet.exhausted());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The settings, null or not, and the exhausted flag are applied together on the main game
     * thread.
     */
    public static void handle(QiStepStatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> QiStepClient.setState(packet.settings(), packet.exhausted()));
    }
}
