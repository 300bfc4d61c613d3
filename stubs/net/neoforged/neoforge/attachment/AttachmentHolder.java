// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentHolder (NeoForge can't be had here): the data map that entities, chunks and levels extend.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jspecify.annotations.Nullable;

/**
 * Keeps attachment values by type. Saved values go under {@value #ATTACHMENTS_KEY}, one child per
 * attachment type id (only types with a serializer).
 */
public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_KEY = "neoforge:attachments";

    /**
     * Set by the host's network side: sends a synced attachment of a holder to the clients that should
     * see it. Until set, {@link #syncData} does nothing.
     */
    public static BiConsumer<IAttachmentHolder, AttachmentType<?>> syncSender = (holder, type) -> {};

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasAttachments() { return !attachments.isEmpty(); }

    @Override
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault(this);
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getExistingDataOrNull(AttachmentType<T> type) { return (T) attachments.get(type); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T setData(AttachmentType<T> type, T data) {
        java.util.Objects.requireNonNull(data, "Attachment value must not be null");
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    @Override
    public void syncData(AttachmentType<?> type) {
        if (type.syncHandler() != null) syncSender.accept(this, type);
    }

    /** Writes every serializable attachment. */
    public void serializeAttachments(ValueOutput output) {
        if (attachments.isEmpty()) return;
        ValueOutput all = output.child(ATTACHMENTS_KEY);
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) write(all, entry.getKey(), entry.getValue());
        if (all.isEmpty()) output.discard(ATTACHMENTS_KEY);
    }

    @SuppressWarnings("unchecked")
    private static <T> void write(ValueOutput all, AttachmentType<T> type, Object value) {
        IAttachmentSerializer<T> serializer = type.serializer();
        Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
        if (serializer == null || id == null) return;
        ValueOutput child = all.child(id.toString());
        if (!serializer.write((T) value, child)) all.discard(id.toString());
    }

    /** Reads back the attachments {@link #serializeAttachments} wrote (replacing current values). */
    public void deserializeAttachments(ValueInput input) {
        input.child(ATTACHMENTS_KEY).ifPresent(all -> {
            for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) read(all, type);
        });
    }

    private <T> void read(ValueInput all, AttachmentType<T> type) {
        IAttachmentSerializer<T> serializer = type.serializer();
        Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
        if (serializer == null || id == null) return;
        all.child(id.toString()).ifPresent(child -> {
            T value = serializer.read(this, child);
            if (value != null) attachments.put(type, value);
        });
    }

    /** Copies attachments from an old holder (a player respawning, say): on death only those marked copyOnDeath. */
    public void copyAttachmentsFrom(AttachmentHolder from, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : from.attachments.entrySet()) {
            if (isDeath && !entry.getKey().copyOnDeath()) continue;
            copy(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void copy(AttachmentType<T> type, Object value) {
        T copy = type.copy((T) value, this);
        if (copy != null) attachments.put(type, copy);
    }
}
