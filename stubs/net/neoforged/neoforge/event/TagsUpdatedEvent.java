// Stand-in for NeoForge's net.neoforged.neoforge.event.TagsUpdatedEvent (NeoForge can't be had here): posted on the game bus when tags are (re)loaded.
package net.neoforged.neoforge.event;

import net.minecraft.core.HolderLookup;
import net.neoforged.bus.api.Event;

/**
 * NeoForge posts a single event class with an update-cause value instead of these two subclasses.
 */
public abstract class TagsUpdatedEvent extends Event {
    private final HolderLookup.Provider lookupProvider;

    protected TagsUpdatedEvent(HolderLookup.Provider lookupProvider) {
        this.lookupProvider = lookupProvider;
    }

    public HolderLookup.Provider getLookupProvider() { return lookupProvider; }

    /** The server loaded its data (start or /reload). */
    public static class ServerDataLoad extends TagsUpdatedEvent {
        public ServerDataLoad(HolderLookup.Provider lookupProvider) { super(lookupProvider); }
    }

    /** The client received the server's tags. */
    public static class ClientPacketReceived extends TagsUpdatedEvent {
        public ClientPacketReceived(HolderLookup.Provider lookupProvider) { super(lookupProvider); }
    }
}
