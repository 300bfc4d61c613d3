// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (the game can't be had here): working byte codecs over netty's ByteBuf.
package net.minecraft.network.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    /** A value sent as the var-int id that {@code toId} gives it and looked up with {@code byId}. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, v) -> FriendlyByteBuf.writeVarInt(buf, toId.applyAsInt(v)), buf -> byId.apply(FriendlyByteBuf.readVarInt(buf)));
    }

    /** Sends a value through its data codec, as compact JSON text. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Sends compact JSON text here, unlike Minecraft, which encodes the value with NbtOps and
        // sends it as an NBT tag.
        return StreamCodec.of(
                (buf, v) -> FriendlyByteBuf.writeUtf(buf, codec.encodeStart(JsonOps.INSTANCE, v).getOrThrow().toString(), Integer.MAX_VALUE / 3),
                buf -> {
                    JsonElement json = JsonParser.parseString(FriendlyByteBuf.readUtf(buf, Integer.MAX_VALUE / 3));
                    return codec.parse(JsonOps.INSTANCE, json).getOrThrow();
                });
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, v) -> {
            buf.writeBoolean(v.isPresent());
            v.ifPresent(value -> codec.encode(buf, value));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return StreamCodec.of((buf, c) -> {
            FriendlyByteBuf.writeVarInt(buf, c.size());
            for (V v : c) element.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            C c = factory.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) c.add(element.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }
}
