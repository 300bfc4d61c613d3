// Stand-in for DataFixerUpper's com.mojang.serialization.MapLike (the library can't be had here): a read view of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    /** The value under {@code key}, or null when absent. */
    T get(T key);

    /** The value under the string key {@code key}, or null when absent. */
    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forPairs(List<Pair<T, T>> pairs, DynamicOps<T> ops) {
        List<Pair<T, T>> entries = new ArrayList<>(pairs);
        Map<String, T> byName = new LinkedHashMap<>();
        for (Pair<T, T> entry : entries) {
            ops.getStringValue(entry.getFirst()).result().ifPresent(name -> byName.put(name, entry.getSecond()));
        }
        return new MapLike<>() {
            @Override
            public T get(T key) {
                for (Pair<T, T> entry : entries) {
                    if (entry.getFirst().equals(key)) return entry.getSecond();
                }
                return null;
            }

            @Override
            public T get(String key) {
                return byName.get(key);
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return entries.stream();
            }

            @Override
            public String toString() {
                return "MapLike" + byName;
            }
        };
    }
}
