// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (the library can't be had here): only the members the mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * How to read and build values of one data format (JSON, NBT...). A format implements the abstract
 * members; the rest are built on them.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T emptyMap() {
        return createMap(Stream.empty());
    }

    default T emptyList() {
        return createList(Stream.empty());
    }

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    default Number getNumberValue(T input, Number defaultValue) {
        return getNumberValue(input).result().orElse(defaultValue);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())));
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> MapLike.forPairs(entries.toList(), this));
    }

    /** The value under {@code key} of the map {@code input}. */
    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No key " + key + " in " + input) : DataResult.success(value);
        });
    }

    /** The map {@code map} (or an empty one when it is {@link #empty()}) with {@code key} set to {@code value}. */
    default DataResult<T> mergeToMap(T map, T key, T value) {
        // The library declares this three-argument mergeToMap abstract, so each format supplies
        // its own. Here it is a default that routes to the list overload below.
        return mergeToMap(map, List.of(Pair.of(key, value)));
    }

    default DataResult<T> mergeToMap(T map, List<Pair<T, T>> entries) {
        if (map.equals(empty())) return DataResult.success(createMap(entries.stream()));
        return getMapValues(map).map(existing -> {
            List<Pair<T, T>> all = new ArrayList<>();
            List<T> keys = entries.stream().map(Pair::getFirst).toList();
            existing.filter(p -> !keys.contains(p.getFirst())).forEach(all::add);
            all.addAll(entries);
            return createMap(all.stream());
        });
    }

    /**
     * This is abstract in the library but a default in this stub.
     */
    default DataResult<T> mergeToList(T list, T value) {
        if (list.equals(empty())) return DataResult.success(createList(Stream.of(value)));
        return getStream(list).map(stream -> createList(Stream.concat(stream, Stream.of(value))));
    }

    default T set(T input, String key, T value) {
        return mergeToMap(input, createString(key), value).result().orElse(input);
    }

    /**
     * This is abstract in the library. The stub's default rebuilds the map without entries whose
     * key reads as the string key, and returns input unchanged when it is not a map.
     */
    default T remove(T input, String key) {
        return getMapValues(input).map(entries -> createMap(entries
                .filter(p -> !getStringValue(p.getFirst()).result().map(key::equals).orElse(false))))
                .result().orElse(input);
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder.MapBuilder<>(this);
    }

    /** Rebuilds {@code input} in the format of {@code outOps}. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // This is abstract in the library. The stub's default tries the map, list, string and
        // number readers in that order and gives outOps.empty() when none succeeds.
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            return outOps.createMap(map.getOrThrow().map(p -> Pair.of(convertTo(outOps, p.getFirst()), convertTo(outOps, p.getSecond()))));
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return outOps.createList(list.getOrThrow().map(e -> convertTo(outOps, e)));
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return outOps.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Byte b) return outOps.createByte(b);
            if (n instanceof Short s) return outOps.createShort(s);
            if (n instanceof Integer i) return outOps.createInt(i);
            if (n instanceof Long l) return outOps.createLong(l);
            if (n instanceof Float f) return outOps.createFloat(f);
            if (n instanceof Double d) return outOps.createDouble(d);
            return outOps.createNumeric(n);
        }
        return outOps.empty();
    }
}
