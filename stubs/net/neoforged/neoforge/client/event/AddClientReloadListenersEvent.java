// Stand-in for NeoForge's net.neoforged.neoforge.client.event.AddClientReloadListenersEvent (NeoForge can't be had here): collects the client's resource reload listeners.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    /**
     * Listeners keep insertion order; NeoForge's event sorts them by declared dependencies, which
     * this stub cannot declare.
     */
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Duplicate reload listener " + id);
    }

    public Map<Identifier, PreparableReloadListener> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }

    /** Runs every listener against the given resources, as a resource reload would. */
    public void reload(ResourceManager manager) {
        listeners.values().forEach(listener -> listener.reload(manager));
    }
}
