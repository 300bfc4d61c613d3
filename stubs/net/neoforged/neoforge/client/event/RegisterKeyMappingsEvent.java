// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent (NeoForge can't be had here): collects the mod's key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> mappings = new ArrayList<>();
    private final List<KeyMapping.Category> categories = new ArrayList<>();

    public void register(KeyMapping mapping) {
        // Only recorded in this list; NeoForge appends the mapping to the client options' key
        // mappings.
        mappings.add(mapping);
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }

    public List<KeyMapping> mappings() {
        return List.copyOf(mappings);
    }

    public List<KeyMapping.Category> categories() {
        return List.copyOf(categories);
    }
}
