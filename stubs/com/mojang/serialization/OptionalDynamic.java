// Stand-in for DataFixerUpper's com.mojang.serialization.OptionalDynamic (the library can't be had here): only the members the mod calls.
package com.mojang.serialization;

import java.util.Optional;

/** A map entry that may be absent: every read falls back to the given default when it is. */
public final class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
        this.ops = ops;
        this.delegate = delegate;
    }

    public DataResult<Dynamic<T>> get() {
        return delegate;
    }

    public Optional<Dynamic<T>> result() {
        return delegate.result();
    }

    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, delegate.flatMap(d -> d.get(key).get()));
    }

    public Dynamic<T> orElseEmptyMap() {
        return result().orElseGet(() -> new Dynamic<>(ops, ops.emptyMap()));
    }

    public <A> DataResult<A> read(Codec<A> codec) {
        return delegate.flatMap(d -> d.read(codec));
    }

    public int asInt(int defaultValue) {
        return result().map(d -> d.asInt(defaultValue)).orElse(defaultValue);
    }

    public long asLong(long defaultValue) {
        return result().map(d -> d.asLong(defaultValue)).orElse(defaultValue);
    }

    public float asFloat(float defaultValue) {
        return result().map(d -> d.asFloat(defaultValue)).orElse(defaultValue);
    }

    public double asDouble(double defaultValue) {
        return result().map(d -> d.asDouble(defaultValue)).orElse(defaultValue);
    }

    public boolean asBoolean(boolean defaultValue) {
        return result().map(d -> d.asBoolean(defaultValue)).orElse(defaultValue);
    }

    public String asString(String defaultValue) {
        return result().map(d -> d.asString(defaultValue)).orElse(defaultValue);
    }
}
