/*
 * Swaps the tool handed to Block.playerDestroy during a server-side block break for a silk-touch
 * copy whenever QiCoatingMining.keepsWhole says the qi coating keeps the block whole. Only the
 * argument the block receives changes. The player's held stack and the rest of destroyBlock are
 * untouched, so every break effect that reads the tool sees silk touch for that one call.
 */
package net.dorrinor.ascension.mixins;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.dorrinor.ascension.impl.core.skill.castable.QiCoatingMining;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * A block broken with a qi-coated tool whose coating keeps it whole is broken as with silk touch:
 * the tool handed to the block's break (ice melting, bees, infested spawns, experience) carries it.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    /**
     * index = 5 selects the ItemStack, the sixth argument of playerDestroy; the handler receives
     * all of the call's arguments and returns the value that replaces that one.
     */
    @ModifyArg(method = "destroyBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/Block;playerDestroy("
            + "Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/entity/BlockEntity;"
            + "Lnet/minecraft/world/item/ItemStack;)V"), index = 5)
    private ItemStack ascension$keepWhole(Level level, Player player, BlockPos pos, BlockState state,
            @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Returning the same stack leaves the break exactly as vanilla would run it.
        if (!QiCoatingMining.keepsWhole(player, state, tool)) return tool;
        Holder<Enchantment> silkTouch = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH);
        // The enchantment goes on a copy, so silk touch never lands on the item in the player's
        // hand.
        ItemStack copy = tool.copy();
        // Sets silk touch to level 1 alongside whatever enchantments the tool already has.
        EnchantmentHelper.updateEnchantments(copy, enchantments -> enchantments.set(silkTouch, 1));
        return copy;
    }
}
