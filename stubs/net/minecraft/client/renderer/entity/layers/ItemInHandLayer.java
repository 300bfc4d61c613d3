// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.ItemInHandLayer (the game can't be had here): the layer that submits the items an entity holds; nothing is drawn.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    /**
     * Does nothing here; Minecraft submits the right and left hand items, posed on the model's
     * arms.
     */
    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
    }

    protected void submitArmWithItem(S state, ItemStackRenderState item, ItemStack stack, HumanoidArm arm, PoseStack poseStack,
                                     SubmitNodeCollector collector, int lightCoords) {
    }
}
