// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs (the game can't be had here): only the members the mod calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import java.util.List;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    /** A list that may also be written as its single element; one-element lists are written bare. */
    public static <E> Codec<List<E>> compactListCodec(Codec<E> codec) {
        return Codec.either(codec, codec.listOf()).xmap(
                either -> either.map(List::of, list -> list),
                list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list));
    }
}
