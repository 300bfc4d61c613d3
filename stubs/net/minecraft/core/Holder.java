// Stand-in for Minecraft's net.minecraft.core.Holder (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** A value, possibly with the registry key it is registered under. */
public interface Holder<T> {
    T value();

    boolean isBound();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(Identifier id) {
        return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default boolean is(Holder<T> other) {
        return unwrapKey().isPresent() ? unwrapKey().equals(other.unwrapKey()) : value() == other.value();
    }

    boolean is(TagKey<T> tag);

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    /** NeoForge's shorthand: the key, or null when the holder is a direct value. */
    default @Nullable ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.identifier().toString()).orElse("[unregistered]");
    }

    /** NeoForge data maps: the value of this element in the given data map, or null. */
    default <A> @Nullable A getData(DataMapType<T, A> type) { return null; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public boolean is(TagKey<T> tag) { return false; }
    }

    /** A holder owned by a registry: its key is fixed, its value is bound when the element is registered. */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private @Nullable T value;

        public Reference(Registry<T> owner, ResourceKey<T> key, @Nullable T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }

        public void bindValue(T value) { this.value = value; }

        @Override public boolean isBound() { return value != null; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public boolean is(TagKey<T> tag) { return owner.isInTag(tag, key); }

        @Override public Stream<TagKey<T>> tags() { return owner.tagsOf(key); }

        @Override public <A> @Nullable A getData(DataMapType<T, A> type) { return owner.getData(type, key); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
