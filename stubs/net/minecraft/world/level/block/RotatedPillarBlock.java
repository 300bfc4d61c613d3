// Stand-in for Minecraft's net.minecraft.world.level.block.RotatedPillarBlock (the game can't be had here): a log-like block (no axis logic: the host keeps no placement rules).
package net.minecraft.world.level.block;

public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(Properties properties) { super(properties); }
}
