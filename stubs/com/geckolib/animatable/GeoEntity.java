// Stand-in for GeckoLib's com.geckolib.animatable.GeoEntity (the library can't be had here): an animated entity; triggered animations are kept, not played.
package com.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
    /**
     * This stub always triggers on the local manager, unlike GeckoLib, which sends a packet to
     * clients when called on the server.
     */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
