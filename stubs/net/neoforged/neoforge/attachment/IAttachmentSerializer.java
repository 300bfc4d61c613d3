// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentSerializer (NeoForge can't be had here): saves an attachment with its holder.
package net.neoforged.neoforge.attachment;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface IAttachmentSerializer<T> {
    T read(IAttachmentHolder holder, ValueInput input);

    /** Writes the attachment; returns false when there was nothing worth saving. */
    boolean write(T attachment, ValueOutput output);
}
