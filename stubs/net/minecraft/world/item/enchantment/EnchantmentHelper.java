// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper (the game can't be had here): reads enchantment levels off stacks and applies value effects.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

import java.util.Map;
import java.util.function.Consumer;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(DataComponents.ENCHANTMENTS, result);
        return result;
    }

    /** The damage after each enchantment's DAMAGE effects on the tool. */
    public static float modifyDamage(ServerLevel level, ItemStack tool, Entity target, DamageSource source, float damage) {
        // Every DAMAGE effect on the tool is applied with no condition checked, unlike Minecraft,
        // which applies an effect only when its conditions pass.
        float result = damage;
        for (Map.Entry<Holder<Enchantment>, Integer> entry : tool.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet())
            for (EnchantmentValueEffect effect : entry.getKey().value().getEffects(EnchantmentEffectComponents.DAMAGE))
                result = effect.process(entry.getValue(), result);
        return result;
    }

    /** Post-attack entity effects (fire, knockback...) are game data the host doesn't have: nothing happens. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack weapon) {}
}
