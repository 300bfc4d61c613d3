// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType (the game can't be had here): only the members the mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.jspecify.annotations.Nullable;

/** A kind of value an item stack may carry; saved through {@link #codec()}, sent through {@link #streamCodec()}. */
public final class DataComponentType<T> {
    private final @Nullable Codec<T> codec;
    private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private DataComponentType(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() { return new Builder<>(); }

    public @Nullable Codec<T> codec() { return codec; }

    public boolean isTransient() { return codec == null; }

    public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    public static class Builder<T> {
        private @Nullable Codec<T> codec;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * This returns the builder unchanged. The game's builder instead wraps the codec so that
         * encoded results are cached.
         */
        public Builder<T> cacheEncoding() { return this; }

        public DataComponentType<T> build() { return new DataComponentType<>(codec, streamCodec); }
    }
}
