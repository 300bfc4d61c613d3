/*
 * Holds a chosen qi coating element id for each channel in an EnumMap keyed by channel. CODEC
 * saves it as a channel-to-id map. SyncHandler sends the same pairs over the network as a count
 * followed by channel and id pairs, and only to the player that holds the attachment.
 */
package net.dorrinor.ascension.api.ascension.core.qi_coating;

import com.mojang.serialization.Codec;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentSyncHandler;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class QiCoatingSelection {
    public static final Codec<QiCoatingSelection> CODEC = Codec.unboundedMap(QiCoatingChannel.CODEC, Identifier.CODEC)
            .xmap(QiCoatingSelection::new, selection -> selection.selected);
    /**
     * Holds at most one element per channel, and set replaces any earlier choice.
     */
    private final Map<QiCoatingChannel, Identifier> selected = new EnumMap<>(QiCoatingChannel.class);

    public QiCoatingSelection() {}

    /**
     * Copies the decoded entries into the EnumMap rather than keeping the given map.
     */
    private QiCoatingSelection(Map<QiCoatingChannel, Identifier> selected) {
        this.selected.putAll(selected);
    }

    /**
     * Empty when no element has been set for the channel.
     */
    public Optional<Identifier> get(QiCoatingChannel channel) {
        return Optional.ofNullable(selected.get(channel));
    }

    public void set(QiCoatingChannel channel, Identifier element) {
        selected.put(channel, element);
    }

    public static class SyncHandler implements AttachmentSyncHandler<QiCoatingSelection> {
        @Override
        public void write(@NonNull RegistryFriendlyByteBuf buf, QiCoatingSelection attachment, boolean initialSync) {
            // The count goes first so read knows how many pairs follow; the channel-then-id order
            // must match read.
            buf.writeVarInt(attachment.selected.size());
            attachment.selected.forEach((channel, element) -> {
                QiCoatingChannel.STREAM_CODEC.encode(buf, channel);
                buf.writeIdentifier(element);
            });
        }

        @Override
        public @Nullable QiCoatingSelection read(@NonNull IAttachmentHolder holder, @NonNull RegistryFriendlyByteBuf buf, @Nullable QiCoatingSelection previousValue) {
            // Builds a fresh selection on every read, so previousValue is ignored and the client
            // copy is replaced whole.
            var selection = new QiCoatingSelection();
            final int size = buf.readVarInt();
            for (int i = 0; i < size; ++i) {
                selection.selected.put(QiCoatingChannel.STREAM_CODEC.decode(buf), buf.readIdentifier());
            }
            return selection;
        }

        /**
         * Syncs only when the target player is the holder itself, so other players never receive
         * this selection.
         */
        public boolean sendToPlayer(@NonNull IAttachmentHolder holder, @NonNull ServerPlayer to) {
            return holder == to;
        }
    }
}
