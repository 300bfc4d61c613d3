// Stand-in for GeckoLib's animation state handed to a controller's handler (the library can't be had here).
package com.geckolib.animation;

import com.geckolib.animation.object.PlayState;

public final class AnimationTest<T> {
    private final T animatable;
    private final AnimationController<?> controller;
    private final boolean moving;

    public AnimationTest(T animatable, AnimationController<?> controller, boolean moving) {
        this.animatable = animatable;
        this.controller = controller;
        this.moving = moving;
    }

    public T animatable() {
        return animatable;
    }

    public boolean isMoving() {
        return moving;
    }

    public AnimationController<?> getController() {
        return controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
