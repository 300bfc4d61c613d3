/*
 * Describes one timed visual in the world for transfer from server to clients. STREAM_CODEC writes
 * the fields in a fixed order, with a presence flag in front of the optional owner. Flags form a
 * bit mask read with hasFlag, and the Action values name what a message does to the visual.
 */
package net.dorrinor.ascension.api.ascension.core.runtime;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A visual that lives in the world for a while (such as a qi barrier), as the server tells clients
 * about it: which kind it is, who owns it, where it is, how far it has formed, when it expires (game
 * tick, 0 for never), a random seed and flags (1: follows its owner).
 */
public record RuntimeVisualState(UUID runtimeId, Identifier type, @Nullable UUID ownerId, Vec3 position, float progress,
                                 long expiresAt, long seed, int flags) {

    /**
     * Bit 0 of flags; more bits can be combined with |.
     */
    public static final int FOLLOWS_OWNER = 1;

    public static final StreamCodec<FriendlyByteBuf, RuntimeVisualState> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RuntimeVisualState decode(FriendlyByteBuf buf) {
            UUID runtimeId = buf.readUUID();
            Identifier type = buf.readIdentifier();
            // A leading boolean marks whether an owner UUID follows, so a null owner takes one
            // byte.
            UUID ownerId = buf.readBoolean() ? buf.readUUID() : null;
            Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            // Java evaluates arguments left to right, so progress, expiresAt, seed and flags are
            // read in the same order that encode writes them.
            return new RuntimeVisualState(runtimeId, type, ownerId, position, buf.readFloat(), buf.readLong(),
                    buf.readLong(), buf.readVarInt());
        }

        @Override
        public void encode(FriendlyByteBuf buf, RuntimeVisualState state) {
            buf.writeUUID(state.runtimeId());
            buf.writeIdentifier(state.type());
            // The presence flag must come before the UUID to match decode; the two methods must
            // keep the same field order.
            buf.writeBoolean(state.ownerId() != null);
            if (state.ownerId() != null) buf.writeUUID(state.ownerId());
            buf.writeDouble(state.position().x);
            buf.writeDouble(state.position().y);
            buf.writeDouble(state.position().z);
            buf.writeFloat(state.progress());
            buf.writeLong(state.expiresAt());
            buf.writeLong(state.seed());
            // Flags use a variable-length int, so small masks such as 1 take a single byte.
            buf.writeVarInt(state.flags());
        }
    };

    /**
     * True if any bit of flag is set; with flags 3, hasFlag(1) and hasFlag(2) are both true and
     * hasFlag(4) is false.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public enum Action {
        SPAWN,
        UPDATE,
        REMOVE
    }
}
