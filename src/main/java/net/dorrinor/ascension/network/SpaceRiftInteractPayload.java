/*
 * Sends the server the id of the rift a player interacted with. The handler runs on the main game
 * thread and passes the sending ServerPlayer and the id to VoidPocketService.interact. Any checks
 * on whether the rift exists or can be used are left to that service.
 */
package net.dorrinor.ascension.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.impl.core.skill.castable.VoidPocketService;

public record SpaceRiftInteractPayload(UUID riftId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SpaceRiftInteractPayload> TYPE = new CustomPacketPayload.Type<>(AscensionCraft.prefix("space_rift_interact"));
    /**
     * The payload is just the rift UUID, so the server must resolve all other rift data from its
     * own records by this id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpaceRiftInteractPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeUUID(payload.riftId),
            buf -> new SpaceRiftInteractPayload(buf.readUUID())
    );

    @Override
    public Type<SpaceRiftInteractPayload> type() {
        return TYPE;
    }

    public static void handle(SpaceRiftInteractPayload payload, IPayloadContext context) {
        // Interaction is queued onto the main game thread so the service sees world state outside
        // the network thread.
        context.enqueueWork(() -> {
            Player currentPlayer = context.player();
            // Only a ServerPlayer is passed on; if the context player is anything else, the
            // payload is dropped without effect.
            if (currentPlayer instanceof ServerPlayer player) {
                VoidPocketService.interact(player, payload.riftId);
            }
        });
    }
}
