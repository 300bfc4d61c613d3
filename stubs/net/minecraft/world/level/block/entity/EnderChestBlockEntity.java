// Stand-in for Minecraft's net.minecraft.world.level.block.entity.EnderChestBlockEntity (the game can't be had here): an ender chest block's entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity {
    /**
     * Takes a type, unlike Minecraft's, which takes only position and state.
     */
    public EnderChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
