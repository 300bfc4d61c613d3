// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent (NeoForge can't be had here): posted once per static registry to fill it.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jspecify.annotations.Nullable;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public Registry<?> getRegistry() { return registry; }

    @SuppressWarnings("unchecked")
    public <T> @Nullable Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key == registryKey ? (Registry<T>) registry : null;
    }

    /** Runs {@code consumer} only when this event is for {@code key}. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (key != registryKey) return;
        Registry<T> target = (Registry<T>) registry;
        consumer.accept(new RegisterHelper<>(target));
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier name, Supplier<T> valueSupplier) {
        this.<T>register(key, helper -> helper.register(name, valueSupplier.get()));
    }

    public static final class RegisterHelper<T> {
        private final Registry<T> registry;

        RegisterHelper(Registry<T> registry) {
            this.registry = registry;
        }

        public void register(ResourceKey<T> key, T value) {
            Registry.register(registry, key, value);
        }

        public void register(Identifier name, T value) {
            Registry.register(registry, name, value);
        }
    }
}
