// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode (the game can't be had here): a player's block breaking on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Breaks the block as the player: BreakEvent (cancelling keeps the block), the main-hand item's mining hook, the
     * block's removal, then its drops if the tool may harvest it (a block that needs the correct tool takes any tool).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        ItemStack copy = tool.copy();
        // The game asks whether the held tool is correct for this block, so a wooden pickaxe drops
        // nothing from obsidian; here any item with a tool component counts, and that same pickaxe
        // harvests it.
        boolean canHarvest = !state.requiresCorrectToolForDrops() || tool.has(DataComponents.TOOL);
        tool.mineBlock(level, state, pos, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && canHarvest) state.getBlock().playerDestroy(level, player, pos, state, blockEntity, copy);
        return removed;
    }
}
