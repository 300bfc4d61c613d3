/*
 * Defines four tool materials, each giving the blocks the tool cannot get drops from, then
 * durability, mining speed, attack damage bonus, enchantability and repair item tag.
 */
package net.dorrinor.ascension.common.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ToolMaterial;
import net.dorrinor.ascension.common.util.ModTags;

public class AscToolTiers {
	public static final ToolMaterial BLACK_IRON =
			new ToolMaterial(ModTags.Blocks.INCORRECT_FOR_BLACK_IRON_TOOL,638,6.5F,2.4F,18, ModTags.Items.BLACK_IRON_REPAIRABLE);
	public static final ToolMaterial FROST_SILVER =
			new ToolMaterial(ModTags.Blocks.INCORRECT_FOR_FROST_SILVER_TOOL,518,12.0F,2.1F,22, ModTags.Items.FROST_SILVER_REPAIRABLE);
	/**
	 * Jade reuses the vanilla diamond tag, so it gets drops from exactly the blocks a diamond tool
	 * can.
	 */
	public static final ToolMaterial JADE =
			new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,1270,8.0F,2.9F,22, ModTags.Items.JADE_REPAIRABLE);
	public static final ToolMaterial SPIRITUAL_STONE =
			new ToolMaterial(ModTags.Blocks.INCORRECT_FOR_SPIRITUAL_STONE_TOOL,2758,9.5F,4.6F,28, ModTags.Items.SPIRITUAL_STONE_REPAIRABLE);
}
