/*
 * Sends a list of block positions, which the handler stores as the client's inner-world vein
 * positions. The codec writes a VarInt count followed by each position.
 */
package net.dorrinor.ascension.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.client.innerworld.InnerWorldVeinClientState;

public record InnerWorldVeinsPayload(List<BlockPos> positions) implements CustomPacketPayload {
    public static final Type<InnerWorldVeinsPayload> TYPE = new Type<>(AscensionCraft.prefix("inner_world_veins"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InnerWorldVeinsPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.positions.size());
                for (BlockPos pos : payload.positions) {
                    buf.writeBlockPos(pos);
                }
            },
            buf -> {
                // The count read is capped at 256, so the decoder never allocates or reads more
                // than 256 positions. For example, with a count of 300 only the first 256
                // positions are read into the list.
                int size = Math.min(buf.readVarInt(), 256);
                List<BlockPos> positions = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    positions.add(buf.readBlockPos());
                }
                return new InnerWorldVeinsPayload(positions);
            });

    @Override
    public Type<InnerWorldVeinsPayload> type() {
        return TYPE;
    }

    public static void handle(InnerWorldVeinsPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The positions are stored only while a client level exists. If no level is loaded
            // when the queued work runs, the payload is dropped without changing the state.
            if (Minecraft.getInstance().level != null) {
                InnerWorldVeinClientState.set(payload.positions());
            }
        });
    }
}
