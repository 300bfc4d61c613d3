// Stand-in for NeoForge's net.neoforged.neoforge.event.AddServerReloadListenersEvent (NeoForge can't be had here): collects the server's resource reload listeners.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Posted on the game bus at server start and on /reload; the host then runs each listener in order. */
public class AddServerReloadListenersEvent extends Event {
    private final RegistryAccess registryAccess;
    /**
     * Starts empty and runs in insertion order, while NeoForge's event already holds the vanilla
     * listeners and lets mods order listeners by dependencies.
     */
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddServerReloadListenersEvent(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Duplicate reload listener " + id);
    }

    public RegistryAccess getRegistryAccess() { return registryAccess; }

    public Map<Identifier, PreparableReloadListener> getListeners() { return Collections.unmodifiableMap(listeners); }
}
