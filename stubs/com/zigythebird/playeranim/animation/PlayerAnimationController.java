// Stand-in for the player animation library's com.zigythebird.playeranim.animation.PlayerAnimationController (the library can't be had here): keeps which animation was triggered and from which tick; nothing is animated.
package com.zigythebird.playeranim.animation;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.enums.PlayState;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class PlayerAnimationController implements IAnimation {
    private final AbstractClientPlayer player;
    private final AnimationStateHandler handler;
    private @Nullable Identifier animation;
    private float startTick;

    public PlayerAnimationController(AbstractClientPlayer player, AnimationStateHandler handler) {
        this.player = player;
        this.handler = handler;
    }

    public AbstractClientPlayer getPlayer() {
        return player;
    }

    public void triggerAnimation(Identifier animation, float startTick) {
        this.animation = animation;
        this.startTick = startTick;
    }

    public void stop() {
        animation = null;
        startTick = 0.0F;
    }

    @Override
    public boolean isActive() {
        return animation != null;
    }

    public @Nullable Identifier getCurrentAnimation() {
        return animation;
    }

    public float getStartTick() {
        return startTick;
    }

    /** Asks the handler for the layer's own animation state. */
    public PlayState handle() {
        return handler.handle(this, null, null);
    }

    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(PlayerAnimationController controller, Object data, Object setter);
    }
}
