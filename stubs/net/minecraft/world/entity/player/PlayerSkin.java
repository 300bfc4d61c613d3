// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerSkin (the game can't be had here): a skin's body texture and arm model.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/**
 * Minecraft's skin also carries cape and elytra textures.
 */
public record PlayerSkin(Texture body, PlayerModelType model) {
    public static final PlayerSkin DEFAULT = new PlayerSkin(
            new Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), PlayerModelType.WIDE);

    public record Texture(Identifier texturePath) {
    }
}
