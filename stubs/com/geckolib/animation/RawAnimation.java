// Stand-in for GeckoLib's com.geckolib.animation.RawAnimation (the library can't be had here): a sequence of named animation stages.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(new Stage(animation, false));
        return this;
    }

    public RawAnimation thenLoop(String animation) {
        stages.add(new Stage(animation, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return List.copyOf(stages);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RawAnimation raw && raw.stages.equals(stages);
    }

    @Override
    public int hashCode() {
        return stages.hashCode();
    }

    @Override
    public String toString() {
        return "RawAnimation" + stages;
    }

    /**
     * GeckoLib's stage carries a loop type and wait ticks, but this stub's stage keeps only a loop
     * flag.
     */
    public record Stage(String animationName, boolean loops) {
    }
}
