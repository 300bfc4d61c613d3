// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder (the library can't be had here): only the members the mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** Collects the entries of a map value; errors of added results are kept and reported by {@link #build}. */
public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, T value);

    RecordBuilder<T> add(T key, DataResult<T> value);

    default RecordBuilder<T> add(String key, T value) {
        return add(ops().createString(key), value);
    }

    /** Adds the value; an error is reported under the key's name. */
    default RecordBuilder<T> add(String key, DataResult<T> value) {
        // The error message is led by the key in this stub. In DataFixerUpper, this overload only
        // turns the key into a string and passes the result on unchanged.
        return add(ops().createString(key), value.mapError(message -> key + ": " + message));
    }

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    DataResult<T> build(T prefix);

    default DataResult<T> build(DataResult<T> prefix) {
        return prefix.flatMap(this::build);
    }

    /** Keeps the entries in order and merges them into the prefix map when built. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<Pair<T, T>> entries = new ArrayList<>();
        private String errors;

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, T value) {
            entries.add(Pair.of(key, value));
            return this;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            withErrorsFrom(value);
            value.partialOrResult().ifPresent(v -> entries.add(Pair.of(key, v)));
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            result.error().ifPresent(e -> errors = DataResult.joinMessages(errors, e.message()));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> merged = prefix == null || prefix.equals(ops.empty())
                    ? DataResult.success(ops.createMap(entries.stream()))
                    : ops.mergeToMap(prefix, entries);
            if (errors == null) return merged;
            String message = errors;
            return merged.isSuccess() ? DataResult.error(() -> message, merged.getOrThrow())
                    : merged.mapError(m -> DataResult.joinMessages(message, m));
        }
    }
}
