// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * The registries one server (or client) sees: its own datapack registries first, then the built-in
 * ones. The host builds one with {@code net.neoforged.neoforge.registries.HostRegistries.loadDatapacks()}.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * EMPTY holds no datapack registries of its own, but lookup still falls back to the built-in
     * ones, so lookups of built-in registries succeed. The game's EMPTY finds no registry at all.
     */
    RegistryAccess EMPTY = new Frozen(Map.of());

    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    Stream<Registry<?>> registries();

    /** A fixed set of datapack registries over the built-in ones. */
    final class Frozen implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> own;

        public Frozen(Map<? extends ResourceKey<?>, ? extends Registry<?>> own) {
            this.own = new LinkedHashMap<>(own);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = own.get(key);
            if (registry == null) registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
            return Optional.ofNullable((Registry<E>) registry);
        }

        @Override
        public Stream<Registry<?>> registries() {
            return Stream.concat(own.values().stream(), BuiltInRegistries.REGISTRY.stream().filter(r -> !own.containsKey(r.key())));
        }
    }
}
