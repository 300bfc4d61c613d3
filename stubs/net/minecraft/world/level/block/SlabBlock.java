// Stand-in for Minecraft's net.minecraft.world.level.block.SlabBlock (the game can't be had here): a slab block (no shape logic).
package net.minecraft.world.level.block;

public class SlabBlock extends Block {
    public SlabBlock(Properties properties) { super(properties); }
}
