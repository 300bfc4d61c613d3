// Stand-in for GeckoLib's com.geckolib.animatable.manager.AnimatableManager (the library can't be had here): an animatable's controllers by name.
package com.geckolib.animatable.manager;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.AnimationController;

public class AnimatableManager {
    private final GeoAnimatable animatable;
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();
    private final ControllerRegistrar registrar = new ControllerRegistrar(this);

    public AnimatableManager(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public GeoAnimatable animatable() {
        return animatable;
    }

    public ControllerRegistrar registrar() {
        return registrar;
    }

    public Collection<AnimationController<?>> getAnimationControllers() {
        return controllers.values();
    }

    public AnimationController<?> getController(String name) {
        return controllers.get(name);
    }

    public boolean tryTriggerAnimation(String controllerName, String animName) {
        // A null controller name finds nothing in this stub, unlike GeckoLib, where a null name
        // tries every controller.
        AnimationController<?> controller = controllers.get(controllerName);
        return controller != null && controller.tryTriggerAnimation(animName);
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager manager;

        private ControllerRegistrar(AnimatableManager manager) {
            this.manager = manager;
        }

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) manager.controllers.put(controller.getName(), controller);
            return this;
        }
    }
}
