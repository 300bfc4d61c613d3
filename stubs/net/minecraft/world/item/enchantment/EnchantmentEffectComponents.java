// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentEffectComponents (the game can't be had here): the effect kinds the mod's enchantments use.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

import java.util.List;

public final class EnchantmentEffectComponents {
    /**
     * The lists hold plain value effects with no conditions, unlike Minecraft's, which hold
     * conditional effects.
     */
    public static final DataComponentType<List<EnchantmentValueEffect>> DAMAGE = DataComponentType.<List<EnchantmentValueEffect>>builder().build();
    public static final DataComponentType<List<EnchantmentValueEffect>> ARMOR_EFFECTIVENESS = DataComponentType.<List<EnchantmentValueEffect>>builder().build();

    /** The effect kinds by id, as enchantment data names them. */
    public static final java.util.Map<String, DataComponentType<List<EnchantmentValueEffect>>> BY_ID =
            java.util.Map.of("minecraft:damage", DAMAGE, "minecraft:armor_effectiveness", ARMOR_EFFECTIVENESS);

    private EnchantmentEffectComponents() {}
}
