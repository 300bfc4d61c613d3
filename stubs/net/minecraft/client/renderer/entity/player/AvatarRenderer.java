// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.AvatarRenderer (the game can't be had here): the player renderer, one per skin model.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.LivingEntity;

public class AvatarRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    /**
     * No layers are added here; Minecraft's player renderer adds armor, held items, cape and more.
     */
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.getModelSet().bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }
}
