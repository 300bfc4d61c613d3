/*
 * Lets a player eat a herb raw and reads the herb data on a stack. use first asks AlchemyMaterials
 * whether the stack resolves as a material in the player's alchemy context. Only if it does, and
 * only on the server, it splits one herb off and passes it to MedicinalHerbConsumption.
 */
package net.dorrinor.ascension.common.item.herbs;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterials;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalHerbConsumption;
import net.dorrinor.ascension.common.item.components.AscensionComponents;

/** A picked herb; its quality and age travel on the stack. */
public class HerbItem extends Item {
    public HerbItem(Properties properties) {
        super(properties);
    }

    /** Eating a raw herb that is alchemy material takes its medicine, unrefined. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A herb that doesn't resolve gives PASS, so the click falls through and nothing is eaten.
        if (AlchemyMaterials.resolve(stack, AlchemyContext.of(player)).isEmpty()) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // The single-herb copy is taken before consume shrinks the stack, so it keeps the herb's
        // components even when the last herb goes.
        ItemStack eaten = stack.copyWithCount(1);
        stack.consume(1, player);
        MedicinalHerbConsumption.consume(eaten, player);
        return InteractionResult.SUCCESS;
    }

    /**
     * A stack without HERB_DATA reads as DEFAULT, that is quality tier 1 and age tier 0.
     */
    public AscensionComponents.HerbData data(ItemStack stack) {
        return stack.getOrDefault(AscensionComponents.HERB_DATA.get(), AscensionComponents.HerbData.DEFAULT);
    }
}
