// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentCopyHandler (NeoForge can't be had here): copies an attachment to a new holder.
package net.neoforged.neoforge.attachment;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface IAttachmentCopyHandler<T> {
    @Nullable T copy(T attachment, IAttachmentHolder holder);
}
