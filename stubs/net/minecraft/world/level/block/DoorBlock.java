// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock (the game can't be had here): a door of a block set type (no opening logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;

public class DoorBlock extends Block {
    private final BlockSetType type;

    public DoorBlock(BlockSetType type, Properties properties) { super(properties); this.type = type; }

    public BlockSetType type() { return type; }
}
