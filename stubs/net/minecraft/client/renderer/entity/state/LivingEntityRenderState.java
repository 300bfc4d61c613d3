// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState (the game can't be had here).
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    public boolean isBaby;
    public boolean hasRedOverlay;
    public float deathTime;
}
