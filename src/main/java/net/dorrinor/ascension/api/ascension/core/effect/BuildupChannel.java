package net.dorrinor.ascension.api.ascension.core.effect;

import net.minecraft.world.entity.LivingEntity;

/**
 * Channel through which buildup is applied to and removed from entities.
 */
public interface BuildupChannel {
    /**
     * Applies buildup to an entity.
     * @param livingEntity Target of the application.
     * @param buildup Amount to apply.
     * @param overcapAllowance Allowance over the cap.
     * @return {@code double} of the buildup that has been applied.
     */
    double apply(LivingEntity livingEntity, double buildup, int overcapAllowance);

    /**
     * Reduces the entity's existing buildup.
     * @param livingEntity Target of the reduction.
     * @param buildup Amount to cleanse.
     * @return {@code double} of the buildup that has been cleared
     */
    double reduce(LivingEntity livingEntity, double buildup);

    /**
     * Clears the buildup for a given entity.
     * @param livingEntity {@link LivingEntity} object to run this for.
     */
    void clear(LivingEntity livingEntity);
}
