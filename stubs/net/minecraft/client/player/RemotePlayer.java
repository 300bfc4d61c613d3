// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer (the game can't be had here): another player as this client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID id, String name) {
        super(level, id, name);
    }
}
