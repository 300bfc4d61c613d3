// Stand-in for Minecraft's net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect (the game can't be had here): changes a number by level.
package net.minecraft.world.item.enchantment.effects;

public interface EnchantmentValueEffect {
    /** {"type": "minecraft:add", ...}: the one kind of value effect the mod's enchantments use. */
    com.mojang.serialization.Codec<EnchantmentValueEffect> CODEC = com.mojang.serialization.Codec.STRING.dispatch(
            effect -> "minecraft:add", type -> AddValue.CODEC);

    /**
     * Takes no RandomSource, unlike Minecraft's process, which is also passed one.
     */
    float process(int enchantmentLevel, float value);
}
