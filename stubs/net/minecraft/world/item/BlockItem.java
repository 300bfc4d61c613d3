// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the game can't be had here): the item form of a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    /** Places the block against the clicked face (only where the block there can be replaced). */
    @Override public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        // Only replaceability is checked and only the block is set here; Minecraft also checks
        // survival and entity obstruction and plays the place sound.
        if (!context.getLevel().getBlockState(place.getClickedPos()).canBeReplaced()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        if (state == null) return InteractionResult.FAIL;
        context.getLevel().setBlock(place.getClickedPos(), state, Block.UPDATE_ALL);
        if (context.getPlayer() == null || !context.getPlayer().hasInfiniteMaterials()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
