// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (the game can't be had here): only the members the mod calls.
package net.minecraft.world;

/** The local difficulty at a place: kept as a plain number. */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) { this.effectiveDifficulty = effectiveDifficulty; }

    public float getEffectiveDifficulty() { return effectiveDifficulty; }
    public boolean isHarderThan(float value) { return effectiveDifficulty > value; }
    /**
     * Always 0 here; the game's rises from 0 to 1 as effective difficulty goes from 2 to 4.
     */
    public float getSpecialMultiplier() { return 0.0F; }
}
