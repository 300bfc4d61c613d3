/*
 * Tells the client to open and show a space rift. It carries the rift's id, dimension, centre,
 * facing direction, an up hint, radius, lifetime in seconds, and whether it can be interacted
 * with. The codec writes these fields in a fixed order and reads them back in that order. The
 * handler shows the rift only when the client's loaded level is in the same dimension. It then
 * registers the rift in SpaceRiftClientState and plays the opening sounds at its centre.
 */
package net.dorrinor.ascension.network;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.event.SpaceRiftEvents;
import net.dorrinor.ascension.client.visual.SpaceRiftClientState;

public record SpaceRiftPayload(UUID riftId, Identifier dimension, Vec3 center, Vec3 facing, Vec3 upHint, float radius, float durationSeconds, boolean interactable)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpaceRiftPayload> TYPE = new CustomPacketPayload.Type<>(AscensionCraft.prefix("space_rift"));
    /**
     * Wire layout: a 16-byte UUID, the dimension identifier, three vectors of three doubles each
     * (72 bytes), radius and duration as 4-byte floats, then one boolean byte. The reader below
     * depends on this exact order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpaceRiftPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.riftId);
                buf.writeIdentifier(payload.dimension);
                writeVec3(buf, payload.center);
                writeVec3(buf, payload.facing);
                writeVec3(buf, payload.upHint);
                buf.writeFloat(payload.radius);
                buf.writeFloat(payload.durationSeconds);
                buf.writeBoolean(payload.interactable);
            },
            buf -> new SpaceRiftPayload(
                    buf.readUUID(),
                    buf.readIdentifier(),
                    readVec3(buf),
                    readVec3(buf),
                    readVec3(buf),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<SpaceRiftPayload> type() {
        return TYPE;
    }

    public static void handle(SpaceRiftPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // A rift is dropped when no level is loaded or the loaded level's dimension differs
            // from the payload's. Nothing is stored, so the client holds no state for rifts in
            // other dimensions.
            if (minecraft.level == null || !minecraft.level.dimension().identifier().equals(payload.dimension)) {
                return;
            }
            SpaceRiftClientState.get().open(
                    payload.riftId,
                    payload.dimension,
                    payload.center,
                    payload.facing,
                    payload.upHint,
                    payload.radius,
                    payload.durationSeconds,
                    payload.interactable
            );
            // Sounds are played only after the rift is opened, and only when the dimension check
            // above has passed.
            SpaceRiftEvents.playOpenSounds(payload.center);
        });
    }

    /**
     * A vector takes 24 bytes on the wire: x, y and z as full-precision doubles, in that order.
     */
    private static void writeVec3(RegistryFriendlyByteBuf buf, Vec3 vec) {
        buf.writeDouble(vec.x);
        buf.writeDouble(vec.y);
        buf.writeDouble(vec.z);
    }

    private static Vec3 readVec3(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three reads are assigned to
        // x, y and z in the order writeVec3 wrote them.
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }
}
