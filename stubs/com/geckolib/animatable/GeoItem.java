// Stand-in for GeckoLib's com.geckolib.animatable.GeoItem (the library can't be had here): an animated item.
package com.geckolib.animatable;

import java.util.function.Consumer;

import com.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Where the item hands GeckoLib its client renderers. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {}
}
