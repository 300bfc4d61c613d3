// Stand-in for Minecraft's net.minecraft.world.item.enchantment.LevelBasedValue (the game can't be had here): a number that grows with the enchantment level.
package net.minecraft.world.item.enchantment;

/**
 * Only constant and linear values exist here, unlike Minecraft, where LevelBasedValue is an
 * interface with more kinds, such as clamped, fraction and lookup values.
 */
public record LevelBasedValue(float base, float perLevelAboveFirst) {
    /** A constant is a bare number; a linear value is {"type": "minecraft:linear", "base", "per_level_above_first"}. */
    public static final com.mojang.serialization.Codec<LevelBasedValue> CODEC = com.mojang.serialization.Codec.either(
            com.mojang.serialization.Codec.FLOAT,
            com.mojang.serialization.codecs.RecordCodecBuilder.<LevelBasedValue>create(instance -> instance.group(
                    com.mojang.serialization.Codec.STRING.fieldOf("type").forGetter(v -> "minecraft:linear"),
                    com.mojang.serialization.Codec.FLOAT.fieldOf("base").forGetter(LevelBasedValue::base),
                    com.mojang.serialization.Codec.FLOAT.fieldOf("per_level_above_first").forGetter(LevelBasedValue::perLevelAboveFirst)
            ).apply(instance, (type, base, perLevel) -> new LevelBasedValue(base, perLevel)))
    ).xmap(e -> e.map(LevelBasedValue::constant, v -> v),
            v -> v.perLevelAboveFirst() == 0.0F ? com.mojang.datafixers.util.Either.left(v.base()) : com.mojang.datafixers.util.Either.right(v));

    public static LevelBasedValue constant(float value) { return new LevelBasedValue(value, 0.0F); }
    public static LevelBasedValue perLevel(float base, float perLevelAboveFirst) { return new LevelBasedValue(base, perLevelAboveFirst); }
    public static LevelBasedValue perLevel(float perLevel) { return new LevelBasedValue(perLevel, perLevel); }

    public float calculate(int level) { return base + perLevelAboveFirst * (level - 1); }
}
