// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppedEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) { super(server); }
}
