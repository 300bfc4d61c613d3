// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (the game can't be had here): the player renderers by skin model.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.player.PlayerModelType;

public class EntityRenderDispatcher {
    private Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers;

    /** The player renderers, built on first use. */
    public Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> getPlayerRenderers() {
        // Built lazily here with a fresh context; Minecraft builds these on resource reload with a
        // shared context.
        if (playerRenderers == null) {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context();
            playerRenderers = new EnumMap<>(PlayerModelType.class);
            for (PlayerModelType type : PlayerModelType.values()) {
                playerRenderers.put(type, new AvatarRenderer<>(context, type == PlayerModelType.SLIM));
            }
        }
        return playerRenderers;
    }

    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        return getPlayerRenderers().get(player.getSkin().model());
    }
}
