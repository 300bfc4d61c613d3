// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer (the game can't be had here): a player as a client sees it, with its skin.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = PlayerSkin.DEFAULT;

    protected AbstractClientPlayer(ClientLevel level, UUID id, String name) {
        super(level, id, name);
    }

    /**
     * Returns the skin last set; Minecraft's reads it from the player's connection info instead.
     */
    public PlayerSkin getSkin() {
        return skin;
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
