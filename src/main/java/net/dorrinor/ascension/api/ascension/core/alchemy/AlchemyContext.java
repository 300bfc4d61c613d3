/*
 * Record of where and by whom an alchemy step runs; any part may be null, and EMPTY stands for no
 * context at all.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Where and by whom an alchemy step runs. Every part may be missing. */
public record AlchemyContext(@Nullable Level level, @Nullable BlockPos pos, @Nullable LivingEntity alchemist) {
    public static final AlchemyContext EMPTY = new AlchemyContext(null, null, null);

    public static AlchemyContext of(@Nullable Level level, @Nullable BlockPos pos, @Nullable LivingEntity alchemist) {
        return new AlchemyContext(level, pos, alchemist);
    }

    public static AlchemyContext of(Player player) {
        // A null player gives EMPTY; otherwise the level and block position are read from the
        // player at the moment of the call.
        return player == null ? EMPTY : new AlchemyContext(player.level(), player.blockPosition(), player);
    }
}
