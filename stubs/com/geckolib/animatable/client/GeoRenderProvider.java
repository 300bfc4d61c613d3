// Stand-in for GeckoLib's com.geckolib.animatable.client.GeoRenderProvider (the library can't be had here): the client renderers an animatable item provides.
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoItemRenderer;

import org.jetbrains.annotations.Nullable;

public interface GeoRenderProvider {
    default @Nullable GeoItemRenderer<?> getGeoItemRenderer() { return null; }
}
