package net.dorrinor.ascension.api.ascension.datapack;

import com.mojang.serialization.MapCodec;

/**
 * Wraps the map codec of a type.
 * 
 * @param codec the codec
 * @param <T> type of codec
 */
public record CodecType<T>(MapCodec<? extends T> codec) { }
