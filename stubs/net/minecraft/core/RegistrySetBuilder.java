// Stand-in for Minecraft's net.minecraft.core.RegistrySetBuilder (the game can't be had here): the registry bootstraps data generation runs.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;

/**
 * Only records each key and bootstrap; it lacks the game's build step, which runs them.
 */
public class RegistrySetBuilder {
    private final List<RegistryStub<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new RegistryStub<>(key, bootstrap));
        return this;
    }

    public List<RegistryStub<?>> entries() { return Collections.unmodifiableList(entries); }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    public record RegistryStub<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {}
}
