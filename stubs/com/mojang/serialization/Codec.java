// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (the library can't be had here): only the members the mod calls, doing the real work.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Reads values of type {@code A} from, and writes them to, any format a {@link DynamicOps} describes.
 * Implementations give {@link #decode} (the value and the rest of the input) and {@link #encode}
 * (writing onto a prefix, usually {@code ops.empty()}).
 */
public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }

    default <T> DataResult<Pair<A, T>> decode(Dynamic<T> input) {
        return decode(input.getOps(), input.getValue());
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    // ---- fields ---------------------------------------------------------------------------------

    /** A required field {@code name} holding this codec's value. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** A field that may be absent (empty); a present but bad value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, false);
    }

    /** A field that gives {@code defaultValue} when absent; a present but bad value is an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, false).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** Like {@link #optionalFieldOf(String)}, but a bad value also reads as absent. */
    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return MapCodec.optionalField(name, this, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this, true).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    // ---- transforms -----------------------------------------------------------------------------

    default Codec<List<A>> listOf() {
        return list(this);
    }

    default Codec<List<A>> listOf(int minSize, int maxSize) {
        return list(this).validate(list -> list.size() < minSize || list.size() > maxSize
                ? DataResult.error(() -> "List size " + list.size() + " outside of range [" + minSize + ":" + maxSize + "]")
                : DataResult.success(list));
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        return listOf(0, maxSize);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Decodes then maps with {@code to}; maps with {@code from} then encodes. Either step may fail. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> Codec.<S>widen(to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return Codec.<A>widen(from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                // Every codec built through flatXmap names itself with the same "[mapped]" suffix
                // here, including those from xmap, comapFlatMap, flatComapMap and validate. DFU
                // gives each of these kinds its own suffix.
                return self + "[mapped]";
            }
        };
    }

    /** Checks the value both ways; an error result rejects it. */
    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** Decodes to {@code value} when the input is bad. */
    default Codec<A> orElse(A value) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> result = self.decode(ops, input);
                return result.isSuccess() ? result : DataResult.success(Pair.of(value, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, prefix);
            }
        };
    }

    // ---- dispatch -------------------------------------------------------------------------------

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /**
     * Values of several kinds in one map: {@code typeKey} holds the kind (this codec), and the
     * kind's map codec reads the other fields of the same map.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap("type", type, codec);
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) return DataResult.error(() -> "Missing field \"" + typeKey + "\"");
                return self.parse(ops, typeValue).mapError(m -> typeKey + ": " + m).flatMap(kind -> {
                    MapCodec<? extends E> inner = codec.apply(kind);
                    if (inner == null) return DataResult.error(() -> typeKey + ": no codec for " + kind);
                    return Codec.<E>widen(inner.decode(ops, input));
                });
            }

            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A kind = type.apply(input);
                @SuppressWarnings("unchecked") MapCodec<E> inner = (MapCodec<E>) codec.apply(kind);
                prefix.add(typeKey, self.encodeStart(ops, kind));
                if (inner == null) return prefix.withErrorsFrom(DataResult.error(() -> typeKey + ": no codec for " + kind));
                return inner.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "Dispatch[" + self + "]";
            }
        };
    }

    // ---- primitives -----------------------------------------------------------------------------

    Codec<Boolean> BOOL = primitive("Bool", DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Byte> BYTE = primitive("Byte", (ops, t) -> ops.getNumberValue(t).map(Number::byteValue), DynamicOps::createByte);
    Codec<Short> SHORT = primitive("Short", (ops, t) -> ops.getNumberValue(t).map(Number::shortValue), DynamicOps::createShort);
    Codec<Integer> INT = primitive("Int", (ops, t) -> ops.getNumberValue(t).map(Number::intValue), DynamicOps::createInt);
    Codec<Long> LONG = primitive("Long", (ops, t) -> ops.getNumberValue(t).map(Number::longValue), DynamicOps::createLong);
    Codec<Float> FLOAT = primitive("Float", (ops, t) -> ops.getNumberValue(t).map(Number::floatValue), DynamicOps::createFloat);
    Codec<Double> DOUBLE = primitive("Double", (ops, t) -> ops.getNumberValue(t).map(Number::doubleValue), DynamicOps::createDouble);
    Codec<String> STRING = primitive("String", DynamicOps::getStringValue, DynamicOps::createString);

    /** Any value, kept as it is with its ops. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            T value = input.convert(ops).getValue();
            if (prefix.equals(ops.empty())) return DataResult.success(value);
            return ops.getMapValues(value).flatMap(entries -> ops.mergeToMap(prefix, entries.toList()));
        }

        @Override
        public String toString() {
            return "Passthrough";
        }
    };

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <A> Codec<A> primitive(String name, BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader,
                                          BiFunction<DynamicOps<Object>, A, Object> writer) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ((DataResult<A>) ((BiFunction) reader).apply(ops, input)).map(a -> Pair.of(a, ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // A null value gives this error result in this stub. DFU's primitive codecs make
                // no null check and pass the value straight to the ops.
                if (input == null) return DataResult.error(() -> name + ": no value");
                T value = (T) ((BiFunction) writer).apply(ops, input);
                return prefix.equals(ops.empty()) ? DataResult.success(value)
                        : DataResult.error(() -> "Cannot add " + name + " " + input + " to " + prefix);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    // ---- combinators ----------------------------------------------------------------------------

    /** Always decodes to {@code value}; encodes nothing. */
    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.unit(value).codec();
    }

    /** A list value; bad elements are named by index and left out of the partial result. */
    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> values = new ArrayList<>();
                    String errors = null;
                    int index = 0;
                    for (T item : (Iterable<T>) stream::iterator) {
                        DataResult<E> result = element.parse(ops, item);
                        result.result().ifPresent(values::add);
                        if (result instanceof DataResult.Error<E> e) {
                            errors = DataResult.joinMessages(errors, "[" + index + "]: " + e.message());
                        }
                        index++;
                    }
                    Pair<List<E>, T> decoded = Pair.of(Collections.unmodifiableList(values), ops.empty());
                    String message = errors;
                    return message == null ? DataResult.success(decoded) : DataResult.error(() -> message, decoded);
                });
            }

            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                List<T> values = new ArrayList<>();
                String errors = null;
                for (int i = 0; i < input.size(); i++) {
                    DataResult<T> result = element.encodeStart(ops, input.get(i));
                    result.partialOrResult().ifPresent(values::add);
                    if (result instanceof DataResult.Error<T> e) errors = DataResult.joinMessages(errors, "[" + i + "]: " + e.message());
                }
                T list = ops.createList(values.stream());
                DataResult<T> merged = prefix.equals(ops.empty()) ? DataResult.success(list)
                        : ops.getStream(prefix).map(s -> ops.createList(Stream.concat(s, values.stream())));
                String message = errors;
                return message == null ? merged : merged.flatMap(v -> DataResult.error(() -> message, v));
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    /** A map value with keys read by {@code keyCodec} (a string codec for JSON) and values by {@code elementCodec}. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    String errors = null;
                    for (Pair<T, T> entry : (Iterable<Pair<T, T>>) stream::iterator) {
                        String name = ops.getStringValue(entry.getFirst()).result().orElseGet(() -> String.valueOf(entry.getFirst()));
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (key.isSuccess() && value.isSuccess()) {
                            values.put(key.getOrThrow(), value.getOrThrow());
                        } else {
                            String message = key.error().map(e -> "key " + name + ": " + e.message())
                                    .orElseGet(() -> name + ": " + value.error().get().message());
                            errors = DataResult.joinMessages(errors, message);
                        }
                    }
                    Pair<Map<K, V>, T> decoded = Pair.of(Collections.unmodifiableMap(values), ops.empty());
                    String message = errors;
                    return message == null ? DataResult.success(decoded) : DataResult.error(() -> message, decoded);
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    builder.withErrorsFrom(key);
                    key.result().ifPresent(k -> builder.add(k, elementCodec.encodeStart(ops, entry.getValue())
                            .mapError(m -> entry.getKey() + ": " + m)));
                }
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "UnboundedMap[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    /** Decodes both from the same input; encodes the first, then the second onto it. */
    static <F, S> Codec<Pair<F, S>> pair(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Pair<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                // Both codecs parse the whole input, and the remainder is always ops.empty().
                // DFU's pair codec does it differently: it decodes the second codec from what the
                // first one left over and returns the second codec's remainder.
                return first.parse(ops, input).apply2((f, s) -> Pair.of(Pair.of(f, s), ops.empty()), second.parse(ops, input));
            }

            @Override
            public <T> DataResult<T> encode(Pair<F, S> input, DynamicOps<T> ops, T prefix) {
                return first.encode(input.getFirst(), ops, prefix).flatMap(t -> second.encode(input.getSecond(), ops, t));
            }
        };
    }

    /** Tries {@code first}, then {@code second}. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> left = first.decode(ops, input);
                if (left.isSuccess()) return left.map(p -> p.mapFirst(Either::left));
                DataResult<Pair<S, T>> right = second.decode(ops, input);
                if (right.isSuccess()) return right.map(p -> p.mapFirst(Either::right));
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().get().message()
                        + "; Second: " + right.error().get().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(l -> first.encode(l, ops, prefix), r -> second.encode(r, ops, prefix));
            }

            @Override
            public String toString() {
                return "Either[" + first + ", " + second + "]";
            }
        };
    }

    /** Decodes with {@code primary}, else with {@code alternative}; encodes with {@code primary}. */
    static <T> Codec<T> withAlternative(Codec<T> primary, Codec<? extends T> alternative) {
        return withAlternative(primary, alternative, Function.<T>identity());
    }

    static <T, U> Codec<T> withAlternative(Codec<T> primary, Codec<? extends U> alternative, Function<U, T> converter) {
        return either(primary, alternative).xmap(e -> e.map(Function.identity(), converter), Either::left);
    }

    static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N minInclusive, N maxInclusive) {
        return value -> value.compareTo(minInclusive) >= 0 && value.compareTo(maxInclusive) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + minInclusive + ":" + maxInclusive + "]", value);
    }

    static Codec<Integer> intRange(int minInclusive, int maxInclusive) {
        Function<Integer, DataResult<Integer>> check = checkRange(minInclusive, maxInclusive);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float minInclusive, float maxInclusive) {
        Function<Float, DataResult<Float>> check = checkRange(minInclusive, maxInclusive);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double minInclusive, double maxInclusive) {
        Function<Double, DataResult<Double>> check = checkRange(minInclusive, maxInclusive);
        return DOUBLE.flatXmap(check, check);
    }

    /** A codec made on first use, for codecs that refer to codecs not yet built. */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> delegate;

            private Codec<A> get() {
                if (delegate == null) delegate = supplier.get();
                return delegate;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return get().decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return get().encode(input, ops, prefix);
            }
        };
    }

    /** A codec that contains itself: {@code wrapped} receives the codec being built. */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        // The name argument is never read, so toString of the returned codec is Object's default.
        // DFU's recursive codec returns name from toString.
        Codec<A>[] self = new Codec[1];
        self[0] = lazyInitialized(() -> wrapped.apply(self[0]));
        return self[0];
    }

    @SuppressWarnings("unchecked")
    private static <R> DataResult<R> widen(DataResult<? extends R> result) {
        return (DataResult<R>) result;
    }
}
