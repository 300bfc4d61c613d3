/*
 * Humanoid render state with one added field holding the skin texture to draw.
 */
package net.dorrinor.ascension.client.innerworld;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;

public final class InnerWorldGhostRenderState extends HumanoidRenderState {
    public Identifier skinTexture;
}
