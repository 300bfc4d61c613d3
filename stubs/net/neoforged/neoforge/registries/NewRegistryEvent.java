// Stand-in for NeoForge's net.neoforged.neoforge.registries.NewRegistryEvent (NeoForge can't be had here): where mods add their own static registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class NewRegistryEvent extends Event implements IModBusEvent {
    /**
     * Adds the registry to BuiltInRegistries.REGISTRY at once, whereas NeoForge collects it and
     * adds it after the event.
     */
    public <T> void register(Registry<T> registry) {
        BuiltInRegistries.addRegistry(registry);
    }

    public <T> Registry<T> create(RegistryBuilder<T> builder) {
        return builder.create();
    }
}
