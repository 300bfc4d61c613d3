// Stand-in for NeoForge's net.neoforged.neoforge.attachment.IAttachmentHolder (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;
import org.jspecify.annotations.Nullable;

/** Something (entity, chunk, level) that carries data attachments. {@link AttachmentHolder} implements it. */
public interface IAttachmentHolder {
    boolean hasAttachments();

    boolean hasData(AttachmentType<?> type);

    default <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    /** The value, created from the type's default (and kept) when absent. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    <T> @Nullable T getExistingDataOrNull(AttachmentType<T> type);

    default <T> @Nullable T getExistingDataOrNull(Supplier<AttachmentType<T>> type) { return getExistingDataOrNull(type.get()); }

    default <T> Optional<T> getExistingData(AttachmentType<T> type) { return Optional.ofNullable(getExistingDataOrNull(type)); }

    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) { return getExistingData(type.get()); }

    <T> @Nullable T setData(AttachmentType<T> type, T data);

    default <T> @Nullable T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    <T> @Nullable T removeData(AttachmentType<T> type);

    default <T> @Nullable T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    /** Sends the current value of a synced attachment to the clients that should see it. */
    void syncData(AttachmentType<?> type);

    default void syncData(Supplier<? extends AttachmentType<?>> type) { syncData(type.get()); }
}
