// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/**
 * Names an element of a static registry before it is registered. {@link #get()} fails until the
 * registry holds the element (that is, until RegisterEvent has run for it).
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private @Nullable Registry<R> registry;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> reference() {
        if (registry == null) registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        return registry == null ? null : registry.get(key.identifier()).orElse(null);
    }

    /** Called by {@link DeferredRegister} so holders of registries outside {@link BuiltInRegistries#REGISTRY} resolve too. */
    void bindRegistry(Registry<R> registry) {
        this.registry = registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Holder.Reference<R> ref = reference();
        // When the registry itself cannot be found, this stub also throws NullPointerException,
        // while NeoForge's DeferredHolder throws IllegalStateException for a missing registry and
        // NullPointerException only for an entry that is not bound.
        if (ref == null || !ref.isBound()) throw new NullPointerException(key + " is not registered yet");
        return (T) ref.value();
    }

    @Override
    public R value() { return get(); }

    @Override
    public boolean isBound() {
        Holder.Reference<R> ref = reference();
        return ref != null && ref.isBound();
    }

    public Optional<T> asOptional() { return isBound() ? Optional.of(get()) : Optional.empty(); }

    public Identifier getId() { return key.identifier(); }

    @Override
    public ResourceKey<R> getKey() { return key; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder.Reference<R> ref = reference();
        return ref != null && ref.is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder.Reference<R> ref = reference();
        return ref == null ? Stream.empty() : ref.tags();
    }

    @Override
    public <A> @Nullable A getData(DataMapType<R, A> type) {
        Holder.Reference<R> ref = reference();
        return ref == null ? null : ref.getData(type);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Holder<?> h && h.unwrapKey().map(k -> k == key).orElse(false));
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
