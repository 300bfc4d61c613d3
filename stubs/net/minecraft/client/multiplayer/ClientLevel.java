// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the game can't be had here): the client's copy of a level, holding the entities the client knows.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, registryAccess, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return getAllEntities().stream()
                .filter(entity -> entity instanceof AbstractClientPlayer)
                .map(entity -> (AbstractClientPlayer) entity)
                .toList();
    }

    /** Plays a sound at a place for this client only; there is no sound here. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
    }
}
