// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (the game can't be had here): anything with an item form.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
