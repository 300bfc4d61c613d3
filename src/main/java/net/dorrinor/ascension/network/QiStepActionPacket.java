/*
 * Sends a qi-step action and a plate position, which the handler passes to QiStepService for the
 * sending server player. The action travels as its enum ordinal in a VarInt, followed by the
 * plate's x, y and z as doubles.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.impl.core.skill.passive.QiStepService;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record QiStepActionPacket(QiStepService.Action action, Vec3 plate) implements CustomPacketPayload {
    public static final Type<QiStepActionPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "qi_step_action")
    );

    public static final StreamCodec<FriendlyByteBuf, QiStepActionPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public QiStepActionPacket decode(FriendlyByteBuf buf) {
                    QiStepService.Action[] actions = QiStepService.Action.values();
                    int index = buf.readVarInt();
                    // Any index outside the Action constants, such as -1 or one equal to the
                    // number of constants, decodes as STEP instead of throwing. Because the
                    // ordinal is what is sent, both sides must list the Action constants in the
                    // same order, or actions will be read as the wrong kind.
                    QiStepService.Action action = index >= 0 && index < actions.length
                            ? actions[index]
                            : QiStepService.Action.STEP;
                    Vec3 plate = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                    return new QiStepActionPacket(action, plate);
                }

                @Override
                public void encode(FriendlyByteBuf buf, QiStepActionPacket packet) {
                    buf.writeVarInt(packet.action().ordinal());
                    buf.writeDouble(packet.plate().x);
                    buf.writeDouble(packet.plate().y);
                    buf.writeDouble(packet.plate().z);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(QiStepActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // Only a ServerPlayer is acted on. The plate position is forwarded exactly as decoded
            // and is not checked here.
            if (player instanceof ServerPlayer serverPlayer) {
                QiStepService.handleAction(serverPlayer, packet.action(), packet.plate());
            }
        });
    }
}
