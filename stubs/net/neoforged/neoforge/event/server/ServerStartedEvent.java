// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartedEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
