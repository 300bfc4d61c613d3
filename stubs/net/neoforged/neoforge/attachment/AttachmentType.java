// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentType (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jspecify.annotations.Nullable;

/**
 * A kind of data attached to entities, chunks or levels; registered in
 * {@code NeoForgeRegistries.ATTACHMENT_TYPES}, whose id is the key the value is saved under.
 */
public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final @Nullable IAttachmentSerializer<T> serializer;
    private final boolean copyOnDeath;
    private final @Nullable IAttachmentCopyHandler<T> copyHandler;
    private final @Nullable AttachmentSyncHandler<T> syncHandler;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
        this.copyHandler = builder.copyHandler;
        this.syncHandler = builder.syncHandler;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(holder -> defaultValue.get()); }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) { return new Builder<>(defaultValue); }

    /**
     * NeoForge's serializable also installs a serializer built from the value's own save and load
     * methods and bounds T to match; this stub returns a plain builder, so serializer() stays null
     * until serialize is called.
     */
    public static <T> Builder<T> serializable(Supplier<T> defaultValue) { return builder(defaultValue); }

    public T createDefault(IAttachmentHolder holder) { return defaultValue.apply(holder); }

    public @Nullable IAttachmentSerializer<T> serializer() { return serializer; }

    public boolean copyOnDeath() { return copyOnDeath; }

    /** A copy for a new holder: through the copy handler, else a save and load through the serializer; null when it can't be copied. */
    public @Nullable T copy(T value, IAttachmentHolder to) {
        if (copyHandler != null) return copyHandler.copy(value, to);
        if (serializer == null) return null;
        net.minecraft.world.level.storage.TagValueOutput out = net.minecraft.world.level.storage.TagValueOutput.create();
        if (!serializer.write(value, out)) return null;
        return serializer.read(to, net.minecraft.world.level.storage.TagValueInput.create(out.buildResult()));
    }

    public @Nullable AttachmentSyncHandler<T> syncHandler() { return syncHandler; }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private @Nullable IAttachmentSerializer<T> serializer;
        private boolean copyOnDeath;
        private @Nullable IAttachmentCopyHandler<T> copyHandler;
        private @Nullable AttachmentSyncHandler<T> syncHandler;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * A second call silently replaces the first serializer; NeoForge throws when a serializer
         * is already set.
         */
        public Builder<T> serialize(IAttachmentSerializer<T> serializer) {
            this.serializer = serializer;
            return this;
        }

        /** Saves the value's fields in the attachment's own compound. */
        public Builder<T> serialize(MapCodec<T> codec) {
            return serialize(new IAttachmentSerializer<>() {
                @Override
                public T read(IAttachmentHolder holder, ValueInput input) {
                    return input.read(codec).orElseGet(() -> defaultValue.apply(holder));
                }

                @Override
                public boolean write(T attachment, ValueOutput output) {
                    output.store(codec, attachment);
                    return true;
                }
            });
        }

        /** Saves the value under the key {@code value} of the attachment's compound. */
        public Builder<T> serialize(Codec<T> codec) {
            return serialize(new IAttachmentSerializer<>() {
                @Override
                public T read(IAttachmentHolder holder, ValueInput input) {
                    return input.read("value", codec).orElseGet(() -> defaultValue.apply(holder));
                }

                @Override
                public boolean write(T attachment, ValueOutput output) {
                    output.store("value", codec, attachment);
                    return true;
                }
            });
        }

        /**
         * Sets the flag even when no serializer has been set; NeoForge requires the serializer
         * first and throws otherwise.
         */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public Builder<T> copyHandler(IAttachmentCopyHandler<T> handler) {
            this.copyHandler = handler;
            return this;
        }

        public Builder<T> sync(AttachmentSyncHandler<T> handler) {
            this.syncHandler = handler;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            return sync((holder, to) -> true, codec);
        }

        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> sendToPlayer, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            return sync(new AttachmentSyncHandler<>() {
                @Override
                public void write(RegistryFriendlyByteBuf buf, T attachment, boolean initialSync) {
                    codec.encode(buf, attachment);
                }

                @Override
                public T read(IAttachmentHolder holder, RegistryFriendlyByteBuf buf, @Nullable T previousValue) {
                    return codec.decode(buf);
                }

                @Override
                public boolean sendToPlayer(IAttachmentHolder holder, ServerPlayer to) {
                    return sendToPlayer.test(holder, to);
                }
            });
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
