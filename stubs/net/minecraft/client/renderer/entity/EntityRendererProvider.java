// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (the game can't be had here): builds an entity renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Makes its own resolver here; Minecraft's context is handed one with other services.
     */
    class Context {
        private final ItemModelResolver itemModelResolver = new ItemModelResolver();

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public EntityModelSet getModelSet() {
            return Minecraft.getInstance().getEntityModels();
        }
    }
}
