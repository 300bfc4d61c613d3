// Stand-in for Minecraft's net.minecraft.world.level.block.PressurePlateBlock (the game can't be had here): a pressure plate of a block set type (no redstone logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;

public class PressurePlateBlock extends Block {
    private final BlockSetType type;

    public PressurePlateBlock(BlockSetType type, Properties properties) { super(properties); this.type = type; }
}
