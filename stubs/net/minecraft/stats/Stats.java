// Stand-in for Minecraft's net.minecraft.stats.Stats (the game can't be had here): the statistics the mod awards.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final Identifier OPEN_ENDERCHEST = Identifier.withDefaultNamespace("open_enderchest");

    private Stats() {}
}
