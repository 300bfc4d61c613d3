// Stand-in for Minecraft's net.minecraft.world.item.enchantment.effects.AddValue (the game can't be had here): adds a level-based amount.
package net.minecraft.world.item.enchantment.effects;

import net.minecraft.world.item.enchantment.LevelBasedValue;

public record AddValue(LevelBasedValue value) implements EnchantmentValueEffect {
    public static final com.mojang.serialization.MapCodec<AddValue> CODEC =
            LevelBasedValue.CODEC.fieldOf("value").xmap(AddValue::new, AddValue::value);

    @Override public float process(int enchantmentLevel, float input) { return input + value.calculate(enchantmentLevel); }
}
