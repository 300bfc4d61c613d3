// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect (the game can't be had here): only the members the mod calls.
package net.minecraft.world.effect;

/** An effect kind: kept as a value; effects do nothing by themselves here. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
}
