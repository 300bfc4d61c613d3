// Stand-in for the player animation library's com.zigythebird.playeranim.api.PlayerAnimationAccess (the library can't be had here): each player's layers, made by the registered factories.
package com.zigythebird.playeranim.api;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, Map<Identifier, IAnimation>> LAYERS = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static @Nullable IAnimation getPlayerAnimationLayer(AbstractClientPlayer player, Identifier id) {
        PlayerAnimationFactory.Registered registered = PlayerAnimationFactory.ANIMATION_DATA_FACTORY.get(id);
        if (registered == null) return null;
        return LAYERS.computeIfAbsent(player, key -> new HashMap<>())
                .computeIfAbsent(id, key -> registered.factory().invoke(player));
    }
}
