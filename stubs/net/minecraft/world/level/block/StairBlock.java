// Stand-in for Minecraft's net.minecraft.world.level.block.StairBlock (the game can't be had here): a stair block made from its base block's state (no shape logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class StairBlock extends Block {
    protected final BlockState baseState;

    public StairBlock(BlockState baseState, Properties properties) { super(properties); this.baseState = baseState; }
}
