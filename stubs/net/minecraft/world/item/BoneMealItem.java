// Stand-in for Minecraft's net.minecraft.world.item.BoneMealItem (the game can't be had here): grows a bonemealable block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) { super(properties); }

    /** Asks the block (if it is bonemealable) to grow, using one of the stack; false if nothing could grow. */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock growable) || !growable.isValidBonemealTarget(level, pos, state)) return false;
        if (level instanceof ServerLevel server && growable.isBonemealSuccess(level, level.getRandom(), pos, state))
            growable.performBonemeal(server, level.getRandom(), pos, state);
        // The stack shrinks on the client too in this stub; Minecraft uses up bone meal only on
        // the server side.
        stack.shrink(1);
        return true;
    }
}
