/*
 * A horizontally facing block that carries an AlchemyFurnaceBlockEntity. On placement it sets
 * FACING toward the placer, and only on the server is a ticker attached that runs the entity's
 * serverTick. A bare-hand use reaches the block entity only on the server: sneaking starts it, and
 * a plain use opens its menu, with the block position sent along.
 */
package net.dorrinor.ascension.common.blocks.alchemy;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.dorrinor.ascension.common.blocks.entity.AlchemyFurnaceBlockEntity;
import net.dorrinor.ascension.common.blocks.entity.AscBlockEntities;

import org.jspecify.annotations.Nullable;

/**
 * The alchemy furnace (and the insight furnace, the same block with a pill preview). Faces the
 * placer. Using it opens its menu; sneaking with an empty hand starts a batch.
 */
public class AlchemyFurnaceBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the properties-only constructor, and codec() must hand
     * back this instance.
     */
    public static final MapCodec<AlchemyFurnaceBlock> CODEC = simpleCodec(AlchemyFurnaceBlock::new);

    public AlchemyFurnaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only state property. Without it, the setValue in getStateForPlacement
        // would throw.
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block turns to face the player: a player looking north places it with FACING south.
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlchemyFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client, so nothing ticks there. On the server, createTickerHelper
        // returns null unless the type is ALCHEMY_FURNACE_BE.
        return level.isClientSide() ? null : createTickerHelper(type, AscBlockEntities.ALCHEMY_FURNACE_BE.get(), AlchemyFurnaceBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS when no furnace entity is at this position, so the use falls through to other
        // handlers.
        if (!(level.getBlockEntity(pos) instanceof AlchemyFurnaceBlockEntity furnace)) return InteractionResult.PASS;
        // The client reports SUCCESS without acting, so start and openMenu run only on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (player.isShiftKeyDown()) {
            if (!furnace.start(player)) {
                // When start refuses, isRunning picks the reason: a batch already in progress, or
                // else unusable ingredients or a full output.
                player.sendOverlayMessage(Component.literal(furnace.isRunning() ? "The furnace is already refining."
                        : "Place ingredients the furnace can refine, and empty its output."));
            }
        } else if (player instanceof ServerPlayer serverPlayer) {
            // The buffer carries the block position to the client's copy of the menu.
            serverPlayer.openMenu(furnace, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
