// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules (the game can't be had here): rule values of a level.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final GameRule<Boolean> BLOCK_DROPS = new GameRule<>("block_drops", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }

    public <T> void set(GameRule<T> rule, T value) { values.put(rule, value); }
}
