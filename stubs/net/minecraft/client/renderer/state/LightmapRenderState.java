// Stand-in for Minecraft's net.minecraft.client.renderer.state.LightmapRenderState (the game can't be had here): the lightmap inputs, at plain daylight values.
package net.minecraft.client.renderer.state;

import org.joml.Vector3f;

public class LightmapRenderState {
    public float blockFactor = 1.0F;
    public float skyFactor = 1.0F;
    public Vector3f ambientColor = new Vector3f(0.04F, 0.04F, 0.04F);
    public Vector3f nightVisionColor = new Vector3f(0.96F, 0.96F, 0.96F);
    public float nightVisionEffectIntensity;
    public Vector3f skyLightColor = new Vector3f(1.0F, 1.0F, 1.0F);
    public Vector3f blockLightTint = new Vector3f(1.0F, 1.0F, 1.0F);
    public float bossOverlayWorldDarkening;
    public float darknessEffectScale;
    public float brightness = 0.5F;
}
