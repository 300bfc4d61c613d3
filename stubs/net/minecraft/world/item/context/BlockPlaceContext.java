// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext (the game can't be had here): where a block item would place its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // canBeReplaced() is asked without this context, so the held item never affects it, unlike
        // the game, which passes the placing context.
        this.replaceClicked = context.getLevel().getBlockState(context.getHitResult().getBlockPos()).canBeReplaced();
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace()); }

    public boolean canPlace() { return getLevel().getBlockState(getClickedPos()).canBeReplaced(); }
}
