/*
 * Server-to-client payload that tells the client a runtime visual was spawned, updated or removed.
 * It carries the action and the visual's state. The action travels as its enum ordinal, and the
 * state uses RuntimeVisualState's own codec. On receipt, the pair is handed to
 * ClientRuntimeVisuals on the client's main thread.
 */
package net.dorrinor.ascension.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.api.ascension.core.runtime.RuntimeVisualState;
import net.dorrinor.ascension.client.visual.runtime.ClientRuntimeVisuals;

/**
 * Server to client: a runtime visual was spawned, updated or removed.
 */
public record RuntimeVisualPacket(RuntimeVisualState.Action action, RuntimeVisualState state) implements CustomPacketPayload {
    public static final Type<RuntimeVisualPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("ascension", "runtime_visual")
    );

    public static final StreamCodec<FriendlyByteBuf, RuntimeVisualPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RuntimeVisualPacket decode(FriendlyByteBuf buf) {
            // The action is sent as its ordinal, so both sides need the same Action order; an
            // out-of-range value throws during indexing.
            RuntimeVisualState.Action action = RuntimeVisualState.Action.values()[buf.readVarInt()];
            // The state is read after the action, in the same order encode writes them.
            return new RuntimeVisualPacket(action, RuntimeVisualState.STREAM_CODEC.decode(buf));
        }

        @Override
        public void encode(FriendlyByteBuf buf, RuntimeVisualPacket packet) {
            buf.writeVarInt(packet.action().ordinal());
            RuntimeVisualState.STREAM_CODEC.encode(buf, packet.state());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RuntimeVisualPacket packet, IPayloadContext context) {
        // enqueueWork defers the call from the network thread to the client's main thread.
        context.enqueueWork(() -> ClientRuntimeVisuals.accept(packet.action(), packet.state()));
    }
}
