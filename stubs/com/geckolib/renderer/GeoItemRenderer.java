// Stand-in for GeckoLib's com.geckolib.renderer.GeoItemRenderer (the library can't be had here): the renderer of an animated item; draws nothing.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoItem;
import com.geckolib.model.GeoModel;

import net.minecraft.world.item.Item;

/**
 * Keeps only the model; GeckoLib's item renderer also draws the item.
 */
public class GeoItemRenderer<T extends Item & GeoItem> {
    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    public GeoModel<T> getGeoModel() { return model; }
}
