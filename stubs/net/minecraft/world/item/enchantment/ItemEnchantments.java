// Stand-in for Minecraft's net.minecraft.world.item.enchantment.ItemEnchantments (the game can't be had here): enchantment levels on a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) { this.levels = levels; }

    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }
    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }
    /**
     * The entries are plain Map.Entry values here, unlike Minecraft, whose entrySet gives fastutil
     * Object2IntMap.Entry values.
     */
    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return levels.entrySet(); }
    public int size() { return levels.size(); }
    public boolean isEmpty() { return levels.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments other && other.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) { this.levels = new LinkedHashMap<>(from.levels); }

        public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment); else levels.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) { if (level > getLevel(enchantment)) set(enchantment, level); }

        public ItemEnchantments toImmutable() { return levels.isEmpty() ? EMPTY : new ItemEnchantments(Map.copyOf(levels)); }
    }
}
