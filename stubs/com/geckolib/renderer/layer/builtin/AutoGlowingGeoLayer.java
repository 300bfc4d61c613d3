// Stand-in for GeckoLib's com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer (the library can't be had here): the glowmask layer, drawing nothing.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws nothing; GeckoLib's layer draws the emissive glowmask texture.
 */
public class AutoGlowingGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    public AutoGlowingGeoLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }
}
