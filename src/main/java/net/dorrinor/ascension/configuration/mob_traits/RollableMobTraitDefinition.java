package net.dorrinor.ascension.configuration.mob_traits;

import net.minecraft.util.RandomSource;

/**
 * A mob trait definition that can roll concrete paths and skills.
 */
public interface RollableMobTraitDefinition {
    /**
     * Repeated calls may give different paths and skills, all drawn from random.
     */
    MobTraitRoll roll(RandomSource random);
}
