// Stand-in for the player animation library's com.zigythebird.playeranim.api.PlayerAnimationFactory (the library can't be had here): the layer factories by id.
package com.zigythebird.playeranim.api;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zigythebird.playeranimcore.animation.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        private final Map<Identifier, Registered> factories = new LinkedHashMap<>();

        public void registerFactory(Identifier id, int priority, PlayerAnimationFactory factory) {
            factories.put(id, new Registered(id, priority, factory));
        }

        public List<Registered> factories() {
            return factories.values().stream().sorted(Comparator.comparingInt(Registered::priority)).toList();
        }

        public Registered get(Identifier id) {
            return factories.get(id);
        }
    }

    record Registered(Identifier id, int priority, PlayerAnimationFactory factory) {
    }
}
