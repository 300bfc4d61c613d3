// Stand-in for GeckoLib's com.geckolib.animatable.GeoItem (the library can't be had here): an animated item.
package com.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
