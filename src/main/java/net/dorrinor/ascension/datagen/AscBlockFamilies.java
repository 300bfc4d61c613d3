/*
 * Declares wooden block families for ironwood and peach so data generators can derive their
 * variant blocks, models and recipes from one base plank each. Both families share the "wooden"
 * recipe group prefix and the "has_planks" unlock criterion name.
 */
package net.dorrinor.ascension.datagen;

import net.minecraft.data.BlockFamily;
import net.minecraft.world.level.block.Block;
import net.dorrinor.ascension.common.blocks.ModBlocks;

public class AscBlockFamilies {
	/**
	 * These get() calls run when the class initializes, so it must not be loaded before the
	 * ModBlocks entries can return their blocks.
	 */
	public static final BlockFamily IRONWOOD_PLANKS = new BlockFamily.Builder((Block) ModBlocks.IRONWOOD_PLANKS.get())
			.button((Block) ModBlocks.IRONWOOD_BUTTON.get())
			.fence((Block) ModBlocks.IRONWOOD_FENCE.get())
			.fenceGate((Block) ModBlocks.IRONWOOD_FENCE_GATE.get())
			.pressurePlate((Block) ModBlocks.IRONWOOD_PRESSURE_PLATE.get())
			.slab((Block) ModBlocks.IRONWOOD_SLAB.get())
			.stairs((Block) ModBlocks.IRONWOOD_STAIRS.get())
			.door((Block) ModBlocks.IRONWOOD_DOOR.get())
			.trapdoor((Block) ModBlocks.IRONWOOD_TRAPDOOR.get())
			.recipeGroupPrefix("wooden")
			.recipeUnlockedBy("has_planks")
			.getFamily();

	public static final BlockFamily PEACH_PLANKS = new BlockFamily.Builder((Block) ModBlocks.PEACH_PLANKS.get())
			.button((Block) ModBlocks.PEACH_BUTTON.get())
			.fence((Block) ModBlocks.PEACH_FENCE.get())
			.fenceGate((Block) ModBlocks.PEACH_FENCE_GATE.get())
			.pressurePlate((Block) ModBlocks.PEACH_PRESSURE_PLATE.get())
			.slab((Block) ModBlocks.PEACH_SLAB.get())
			.stairs((Block) ModBlocks.PEACH_STAIRS.get())
			.door((Block) ModBlocks.PEACH_DOOR.get())
			.trapdoor((Block) ModBlocks.PEACH_TRAPDOOR.get())
			.recipeGroupPrefix("wooden")
			.recipeUnlockedBy("has_planks")
			.getFamily();
}
