/*
 * A block that declares itself a block entity provider but yields no block entity for any position
 * or state, so placing it attaches no block entity.
 */
package net.dorrinor.ascension.common.blocks.spirit_stone;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class SpiritStoneCluster extends Block implements EntityBlock {
    public SpiritStoneCluster(BlockBehaviour.Properties properties) {
        super(properties);
    }


    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        // Returning null makes the game create no block entity when this block is placed.
        return null;
    }
}
