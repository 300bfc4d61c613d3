// Stand-in for Minecraft's net.minecraft.core.Registry (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** Maps ids to values. The host's only implementation is {@link MappedRegistry}. */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    @Nullable T getValue(@Nullable Identifier id);

    default @Nullable T getValue(@Nullable ResourceKey<T> key) {
        return key == null ? null : getValue(key.identifier());
    }

    default Optional<T> getOptional(@Nullable Identifier id) { return Optional.ofNullable(getValue(id)); }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) { return Optional.ofNullable(getValue(key)); }

    Optional<Holder.Reference<T>> get(Identifier id);

    @Override
    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.identifier()); }

    @Nullable Identifier getKey(T value);

    default Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id));
    }

    int getId(@Nullable T value);

    @Nullable T byId(int id);

    int size();

    Set<Identifier> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    default boolean containsKey(Identifier id) { return keySet().contains(id); }

    default boolean containsKey(ResourceKey<T> key) { return containsKey(key.identifier()); }

    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    /** A holder of the value: its registry reference when registered, else a direct holder. */
    Holder<T> wrapAsHolder(T value);

    Stream<HolderSet.Named<T>> listTags();

    /** Whether the element with this key is a member of the tag (tags may name other tags). */
    boolean isInTag(TagKey<T> tag, ResourceKey<T> key);

    Stream<TagKey<T>> tagsOf(ResourceKey<T> key);

    /** NeoForge data maps: the value attached to one element, or null. */
    <A> @Nullable A getData(DataMapType<T, A> type, ResourceKey<T> key);

    /** NeoForge data maps: every element's value in the map. */
    <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type);

    /** Encodes a value as its id; decoding an unknown id fails. */
    default Codec<T> byNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> {
                    T value = getValue(id);
                    return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown registry key in " + key().identifier() + ": " + id);
                },
                value -> {
                    Identifier id = getKey(value);
                    return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key().identifier() + ": " + value);
                });
    }

    default Codec<Holder<T>> holderByNameCodec() {
        return Identifier.CODEC.flatXmap(
                id -> get(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key().identifier() + ": " + id)),
                holder -> holder.unwrapKey().map(k -> DataResult.success(k.identifier()))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered holder in " + key().identifier() + ": " + holder)));
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return ((MappedRegistry<T>) registry).register(key, value);
    }
}
