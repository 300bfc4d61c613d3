/*
 * Static helpers that name, build and track one chakram item per tier; registration code binds
 * each tier's item supplier, and allChakrams lists whatever has been bound.
 */
package net.dorrinor.ascension.common.item.weapons;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.dorrinor.ascension.AscensionCraft;

public final class Chakrams {
    private static final Map<ChakramTier, Supplier<Item>> CHAKRAMS = new EnumMap<>(ChakramTier.class);

    private Chakrams() {}

    public static ResourceKey<Item> itemKey(ChakramTier tier) {
        // ChakramItem.buildProperties passes this same key to setId, so the registry key and the
        // item's id come from one place.
        return ResourceKey.create(Registries.ITEM, AscensionCraft.prefix(tier.itemName()));
    }

    public static Item createChakram(ChakramTier tier) {
        return new ChakramItem(tier, ChakramItem.buildProperties(tier));
    }

    public static void bind(ChakramTier tier, Supplier<Item> item) {
        CHAKRAMS.put(tier, item);
    }

    public static List<Item> allChakrams() {
        List<Item> out = new ArrayList<>();
        // Walks tiers in declaration order and skips any tier never bound; binding a tier twice
        // keeps the last supplier.
        for (ChakramTier t : ChakramTier.values()) {
            Supplier<Item> s = CHAKRAMS.get(t);
            if (s != null) {
                out.add(s.get());
            }
        }
        return out;
    }
}
