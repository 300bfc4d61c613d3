// Stand-in for DataFixerUpper's com.mojang.serialization.Dynamic (the library can't be had here): only the members the mod calls.
package com.mojang.serialization;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

/** A value together with the ops that read it. */
public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops) {
        this(ops, ops.empty());
    }

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The entry {@code key} of this map value; absent when this is no map or has no such key. */
    public OptionalDynamic<T> get(String key) {
        return new OptionalDynamic<>(ops, ops.get(value, key).map(v -> new Dynamic<>(ops, v)));
    }

    public DataResult<T> getElement(String key) {
        return ops.get(value, key);
    }

    public <A> DataResult<A> read(Codec<A> codec) {
        return codec.parse(ops, value);
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    public Dynamic<T> set(String key, Dynamic<?> entry) {
        return new Dynamic<>(ops, ops.set(value, key, entry.convert(ops).getValue()));
    }

    public Dynamic<T> remove(String key) {
        return new Dynamic<>(ops, ops.remove(value, key));
    }

    public DataResult<Number> asNumber() {
        return ops.getNumberValue(value);
    }

    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    public DataResult<Stream<Dynamic<T>>> asStreamOpt() {
        return ops.getStream(value).map(s -> s.map(v -> new Dynamic<>(ops, v)));
    }

    public Stream<Dynamic<T>> asStream() {
        return asStreamOpt().result().orElseGet(Stream::empty);
    }

    public <U> List<U> asList(Function<Dynamic<T>, U> function) {
        return asStream().map(function).toList();
    }

    public int asInt(int defaultValue) {
        return asNumber().map(Number::intValue).result().orElse(defaultValue);
    }

    public long asLong(long defaultValue) {
        return asNumber().map(Number::longValue).result().orElse(defaultValue);
    }

    public float asFloat(float defaultValue) {
        return asNumber().map(Number::floatValue).result().orElse(defaultValue);
    }

    public double asDouble(double defaultValue) {
        return asNumber().map(Number::doubleValue).result().orElse(defaultValue);
    }

    public boolean asBoolean(boolean defaultValue) {
        return ops.getBooleanValue(value).result().orElse(defaultValue);
    }

    public String asString(String defaultValue) {
        return asString().result().orElse(defaultValue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dynamic<?> d && d.ops == ops && Objects.equals(d.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ops, value);
    }

    @Override
    public String toString() {
        return ops + " " + value;
    }
}
