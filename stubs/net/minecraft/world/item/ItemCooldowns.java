// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns (the game can't be had here): per-item use cooldowns, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    /**
     * Keyed by item here; Minecraft keys by cooldown group, which a use-cooldown component can
     * set.
     */
    public void addCooldown(ItemStack stack, int ticks) { addCooldown(stack.getItem(), ticks); }

    public void addCooldown(Item item, int ticks) { if (ticks > 0) remaining.put(item, ticks); else remaining.remove(item); }

    public boolean isOnCooldown(ItemStack stack) { return remaining.containsKey(stack.getItem()); }

    /** Counts every cooldown down by one tick; the host calls this each player tick. */
    public void tick() { remaining.replaceAll((item, ticks) -> ticks - 1); remaining.values().removeIf(ticks -> ticks <= 0); }
}
