// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ArmedEntityRenderState (the game can't be had here): a living entity's state with the items in its hands.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();
}
