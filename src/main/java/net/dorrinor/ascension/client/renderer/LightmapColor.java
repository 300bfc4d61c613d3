package net.dorrinor.ascension.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Computes the lightmap colour for a packed light value on the CPU, from the
 * current {@link LightmapRenderState}.
 */
public final class LightmapColor {
    private LightmapColor() {
    }

    /**
     * The opaque ARGB lightmap colour for a packed light value, encoded the
     * way {@code LightCoordsUtil} encodes it.
     */
    public static int of(int packedLight) {
        LightmapRenderState light = Minecraft.getInstance().gameRenderer.getGameRenderState().lightmapRenderState;
        // Light levels 0 to 15 become 0 to 1.
        float block = LightCoordsUtil.block(packedLight) / 15f;
        float sky = LightCoordsUtil.sky(packedLight) / 15f;
        float blockBrightness = brightness(block) * light.blockFactor;
        float skyBrightness = brightness(sky) * light.skyFactor;

        Vector3f result = new Vector3f(light.ambientColor);
        // Night vision sets a per-component floor under the ambient colour.
        result.max(new Vector3f(light.nightVisionColor).mul(light.nightVisionEffectIntensity));
        result.add(new Vector3f(light.skyLightColor).mul(skyBrightness));

        // This is 1 at block level 0 or 15 and 0 halfway. At 8/15 it is (0.0667)², about 0.0044.
        float whiteness = (2f * block - 1f) * (2f * block - 1f);
        Vector3f blocks = new Vector3f(light.blockLightTint).lerp(new Vector3f(1f, 1f, 1f), 0.9f * whiteness);
        result.add(blocks.mul(blockBrightness));

        // Boss darkening fades the colour toward itself scaled by 0.7, 0.6, 0.6.
        result.lerp(new Vector3f(result).mul(0.7f, 0.6f, 0.6f), light.bossOverlayWorldDarkening);
        result.sub(light.darknessEffectScale, light.darknessEffectScale, light.darknessEffectScale);
        // Clamping here keeps the largest component at most 1 for notGamma.
        result.set(Mth.clamp(result.x, 0f, 1f), Mth.clamp(result.y, 0f, 1f), Mth.clamp(result.z, 0f, 1f));

        result.lerp(notGamma(result), light.brightness);

        return ARGB.colorFromFloat(1f, result.x, result.y, result.z);
    }

    private static float brightness(float level) {
        // For example, 0 gives 0, 0.5 gives 0.5 / 2.5 = 0.2, and 1 gives 1.
        return level / (4f - 3f * level);
    }

    /**
     * Brightens the colour by applying {@code 1 - (1 - max)^4} to its largest
     * component and scaling all components by the same factor.
     */
    private static Vector3f notGamma(Vector3fc color) {
        float max = Math.max(Math.max(color.x(), color.y()), color.z());
        // Black stays black, and this avoids dividing by zero.
        if (max <= 0f) return new Vector3f(color);

        float inverse = 1f - max;
        // For example, a max of 0.5 gives 1 − 0.0625 = 0.9375, so every component is scaled by
        // 1.875.
        float curved = 1f - inverse * inverse * inverse * inverse;
        return new Vector3f(color).mul(curved / max);
    }
}
