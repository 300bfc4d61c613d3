// Stand-in for Minecraft's net.minecraft.world.level.block.FenceBlock (the game can't be had here): a fence block (no connection logic).
package net.minecraft.world.level.block;

public class FenceBlock extends Block {
    public FenceBlock(Properties properties) { super(properties); }
}
