/*
 * Living entity renderer for InnerWorldGhost that fills its own render state and sets the skin
 * texture from the ghost's owner every time the state is extracted.
 */
package net.dorrinor.ascension.client.innerworld;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.player.PlayerSkin;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldGhost;

/**
 * Draws the body a player leaves behind while inside their inner world, as a player model wearing
 * its owner's skin.
 */
public final class InnerWorldGhostRenderer
        extends LivingEntityRenderer<InnerWorldGhost, InnerWorldGhostRenderState, HumanoidModel<InnerWorldGhostRenderState>> {

    public InnerWorldGhostRenderer(EntityRendererProvider.Context context) {
        // The humanoid model is baked from the player model layer, and 0.5 is the shadow radius.
        super(context, new HumanoidModel<>(context.getModelSet().bakeLayer(ModelLayers.PLAYER)), 0.5F);
    }

    @Override
    public InnerWorldGhostRenderState createRenderState() {
        // A fresh state of the type that extractRenderState fills.
        return new InnerWorldGhostRenderState();
    }

    @Override
    public void extractRenderState(InnerWorldGhost ghost, InnerWorldGhostRenderState state, float partialTick) {
        // The base call fills the shared living entity fields first; the skin texture is then set
        // from the owner's id and name through InnerWorldSkinCache.
        super.extractRenderState(ghost, state, partialTick);
        // Without an owner the ghost wears the default skin.
        state.skinTexture = ghost.getOwnerId()
                .map(owner -> InnerWorldSkinCache.get(owner, ghost.getOwnerName()))
                .orElse(PlayerSkin.DEFAULT)
                .body().texturePath();
    }
}
