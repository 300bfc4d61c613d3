// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerAboutToStartEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) { super(server); }
}
