// Stand-in for Minecraft's net.minecraft.world.level.block.SaplingBlock (the game can't be had here): a sapling given the tree it grows into; the host has no random ticks nor feature placement, so it never grows here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.grower.TreeGrower;

public class SaplingBlock extends Block {
    public SaplingBlock(TreeGrower treeGrower, Properties properties) {
        super(properties);
    }
}
