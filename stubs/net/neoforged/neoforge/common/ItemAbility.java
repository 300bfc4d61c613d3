// Stand-in for NeoForge's net.neoforged.neoforge.common.ItemAbility (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named thing a tool can do (till, strip, flatten...). One instance per name. */
public final class ItemAbility {
    private static final Map<String, ItemAbility> ABILITIES = new ConcurrentHashMap<>();
    private final String name;

    private ItemAbility(String name) { this.name = name; }

    public static ItemAbility get(String name) { return ABILITIES.computeIfAbsent(name, ItemAbility::new); }

    public String name() { return name; }

    @Override public String toString() { return "ItemAbility[" + name + "]"; }
}
