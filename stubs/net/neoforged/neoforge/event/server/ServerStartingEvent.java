// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartingEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) { super(server); }
}
