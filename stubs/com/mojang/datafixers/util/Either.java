// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Either (the library can't be had here): only the members the mod calls.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Either<L, R> {
    private final boolean isLeft;
    private final Object value;

    private Either(boolean isLeft, Object value) {
        this.isLeft = isLeft;
        this.value = value;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(true, value);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(false, value);
    }

    @SuppressWarnings("unchecked")
    public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) {
        return isLeft ? l.apply((L) value) : r.apply((R) value);
    }

    @SuppressWarnings("unchecked")
    public Optional<L> left() {
        return isLeft ? Optional.of((L) value) : Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public Optional<R> right() {
        return isLeft ? Optional.empty() : Optional.of((R) value);
    }

    public Either<L, R> ifLeft(Consumer<? super L> consumer) {
        left().ifPresent(consumer);
        return this;
    }

    public Either<L, R> ifRight(Consumer<? super R> consumer) {
        right().ifPresent(consumer);
        return this;
    }

    public <C> Either<C, R> mapLeft(Function<? super L, ? extends C> function) {
        return map(l -> left(function.apply(l)), Either::right);
    }

    public <C> Either<L, C> mapRight(Function<? super R, ? extends C> function) {
        return map(Either::left, r -> right(function.apply(r)));
    }

    public <A, B> Either<A, B> mapBoth(Function<? super L, ? extends A> l, Function<? super R, ? extends B> r) {
        return map(a -> left(l.apply(a)), b -> right(r.apply(b)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Either<?, ?> e && e.isLeft == isLeft && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isLeft, value);
    }

    @Override
    public String toString() {
        return (isLeft ? "Left[" : "Right[") + value + "]";
    }
}
