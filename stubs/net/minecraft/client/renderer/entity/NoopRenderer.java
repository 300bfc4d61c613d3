// Stand-in for Minecraft's net.minecraft.client.renderer.entity.NoopRenderer (the game can't be had here): the renderer of an entity that is not drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends EntityRenderer<T, EntityRenderState> {
    public NoopRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
}
