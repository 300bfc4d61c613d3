// Stand-in for GeckoLib's com.geckolib.animatable.GeoBlockEntity (the library can't be had here): an animated block entity.
package com.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
    /**
     * This stub always triggers on the local manager, unlike GeckoLib, which sends a packet to
     * clients when called on the server.
     */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
