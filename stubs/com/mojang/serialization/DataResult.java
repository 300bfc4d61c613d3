// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (the library can't be had here): only the members the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** The outcome of a decode or encode: a value, or an error message with perhaps a partial value. */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.ofNullable(partialResult));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> partialOrResult();

    <T> DataResult<T> map(Function<? super R, ? extends T> function);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> setPartial(R partial);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    default boolean hasResultOrPartial() {
        return partialOrResult().isPresent();
    }

    /** The value, or the partial value after handing the error message to {@code onError}. */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return partialOrResult();
    }

    default Optional<R> resultOrPartial() {
        return partialOrResult();
    }

    /** An error with a partial value becomes a success with it, after handing the message to {@code onError}. */
    default DataResult<R> promotePartial(Consumer<String> onError) {
        if (this instanceof Error<R> e) {
            onError.accept(e.message());
            return e.partialValue().isPresent() ? success(e.partialValue().get()) : this;
        }
        return this;
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exceptionSupplier.apply(((Error<R>) this).message());
    }

    default R getPartialOrThrow() {
        return getPartialOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E {
        Optional<R> value = partialOrResult();
        if (value.isPresent()) return value.get();
        throw exceptionSupplier.apply(((Error<R>) this).message());
    }

    /** Combines two results: a success only when both are; otherwise the messages are joined. */
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        if (this instanceof Success<R> a && second instanceof Success<R2> b) {
            return success(function.apply(a.value(), b.value()));
        }
        Optional<R> pa = partialOrResult();
        Optional<R2> pb = second.partialOrResult();
        Supplier<String> message = () -> joinMessages(error().map(Error::message).orElse(null),
                second.error().map(Error::message).orElse(null));
        return pa.isPresent() && pb.isPresent() ? error(message, function.apply(pa.get(), pb.get())) : error(message);
    }

    static String joinMessages(String a, String b) {
        if (a == null) return b;
        if (b == null) return a;
        return a + "; " + b;
    }

    /**
     * Unlike the library's Success record, which also holds a Lifecycle, this one holds only the
     * value, so no result here carries lifecycle data.
     */
    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.ofNullable(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> partialOrResult() {
            return Optional.ofNullable(value);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return function.apply(value);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return this;
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return this;
        }

        @Override
        public String toString() {
            return "DataResult.Success[" + value + "]";
        }
    }

    /**
     * The library's Error record has a Lifecycle as a third component, but this one has only the
     * message supplier and the partial value, so mapError, setPartial and flatMap pass no
     * lifecycle along.
     */
    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> partialOrResult() {
            return partialValue;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<T> next = function.apply(partialValue.get());
            return new Error<>(() -> joinMessages(message(), next.error().map(Error::message).orElse(null)), next.partialOrResult());
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }

        @Override
        public DataResult<R> setPartial(R partial) {
            return new Error<>(messageSupplier, Optional.ofNullable(partial));
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}
