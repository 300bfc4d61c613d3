// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the game can't be had here): the player this client plays as.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, UUID id, String name) {
        super(level, id, name);
    }
}
