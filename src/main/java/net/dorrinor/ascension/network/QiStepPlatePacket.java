/*
 * Sends a plate position, a yaw angle and a both-feet flag, which the handler turns into client
 * footholds through QiStepClient.addFootholds.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.client.visual.QiStepClient;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record QiStepPlatePacket(Vec3 plate, float yaw, boolean bothFeet) implements CustomPacketPayload {
    public static final Type<QiStepPlatePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "qi_step_plate")
    );

    public static final StreamCodec<FriendlyByteBuf, QiStepPlatePacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public QiStepPlatePacket decode(FriendlyByteBuf buf) {
                    // Fields are read in the same order encode writes them: x, y and z as doubles,
                    // then yaw as a float, then the boolean. Reordering either method without the
                    // other would shift every later field.
                    Vec3 plate = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                    float yaw = buf.readFloat();
                    boolean bothFeet = buf.readBoolean();
                    return new QiStepPlatePacket(plate, yaw, bothFeet);
                }

                @Override
                public void encode(FriendlyByteBuf buf, QiStepPlatePacket packet) {
                    buf.writeDouble(packet.plate().x);
                    buf.writeDouble(packet.plate().y);
                    buf.writeDouble(packet.plate().z);
                    buf.writeFloat(packet.yaw());
                    buf.writeBoolean(packet.bothFeet());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(QiStepPlatePacket packet, IPayloadContext context) {
        // The footholds are added on the main game thread. The packet names no entity, so the
        // client receives only the position, the yaw and the foot flag.
        context.enqueueWork(() -> QiStepClient.addFootholds(packet.plate(), packet.yaw(), packet.bothFeet()));
    }
}
