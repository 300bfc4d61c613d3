// Stand-in for GeckoLib's com.geckolib.animation.AnimationController (the library can't be had here): picks an animation; nothing is played.
package com.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;

public class AnimationController<T extends GeoAnimatable> {
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;

    public AnimationController(String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public int transitionTicks() {
        return transitionTicks;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        // This stub only stores the animation and never clears it, unlike GeckoLib, which plays it
        // and drops the trigger once it finishes.
        triggeredAnimation = animation;
        return true;
    }

    public RawAnimation getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public void setAnimation(RawAnimation animation) {
        this.currentAnimation = animation;
    }

    public RawAnimation getCurrentAnimation() {
        return currentAnimation;
    }

    /** Asks the handler what to show now; STOP clears the current animation. */
    public PlayState process(T animatable, boolean moving) {
        PlayState state = handler.handle(new AnimationTest<>(animatable, this, moving));
        if (state == PlayState.STOP) currentAnimation = null;
        return state;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationTest<A> state);
    }
}
