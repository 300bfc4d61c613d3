// Stand-in for Minecraft's net.minecraft.world.level.block.FenceGateBlock (the game can't be had here): a fence gate of a wood type (no opening logic).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.WoodType;

public class FenceGateBlock extends Block {
    private final WoodType type;

    public FenceGateBlock(WoodType type, Properties properties) { super(properties); this.type = type; }
}
