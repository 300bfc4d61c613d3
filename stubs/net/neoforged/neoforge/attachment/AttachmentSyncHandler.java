// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentSyncHandler (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.attachment;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

/** Writes an attachment for the client and reads it back there. */
public interface AttachmentSyncHandler<T> {
    void write(RegistryFriendlyByteBuf buf, T attachment, boolean initialSync);

    @Nullable T read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable T previousValue);

    /** Whether player {@code to} receives the holder's value; by default every player does. */
    default boolean sendToPlayer(IAttachmentHolder holder, ServerPlayer to) { return true; }
}
