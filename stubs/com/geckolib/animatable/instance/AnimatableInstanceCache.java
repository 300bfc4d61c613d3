// Stand-in for GeckoLib's com.geckolib.animatable.instance.AnimatableInstanceCache (the library can't be had here): holds an animatable's controllers.
package com.geckolib.animatable.instance;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    /** The controllers, registered by the animatable on first use. */
    public AnimatableManager getManager() {
        if (manager == null) {
            manager = new AnimatableManager(animatable);
            animatable.registerControllers(manager.registrar());
        }
        return manager;
    }
}
