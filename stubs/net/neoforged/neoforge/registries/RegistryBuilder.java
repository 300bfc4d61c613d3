// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegistryBuilder (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/** Makes a new static registry; on this host it is listed in {@link BuiltInRegistries#REGISTRY} at once. */
public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private @Nullable Identifier defaultKey;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public RegistryBuilder<T> defaultKey(Identifier key) {
        this.defaultKey = key;
        return this;
    }

    public RegistryBuilder<T> defaultKey(ResourceKey<T> key) {
        return defaultKey(key.identifier());
    }

    /**
     * sync, maxId and disableRegistrationCheck ignore their arguments here, whereas NeoForge's
     * builder records them for the registry it creates.
     */
    public RegistryBuilder<T> sync(boolean sync) { return this; }

    public RegistryBuilder<T> maxId(int maxId) { return this; }

    public RegistryBuilder<T> disableRegistrationCheck() { return this; }

    public Registry<T> create() {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        registry.defaultKey(defaultKey);
        BuiltInRegistries.addRegistry(registry);
        return registry;
    }
}
