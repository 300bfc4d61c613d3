// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock (the game can't be had here): a trapdoor of a block set type (no opening logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockSetType;

public class TrapDoorBlock extends Block {
    private final BlockSetType type;

    public TrapDoorBlock(BlockSetType type, Properties properties) { super(properties); this.type = type; }
}
