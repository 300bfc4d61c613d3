package net.dorrinor.ascension.api.ascension.core.resource;

import net.minecraft.world.entity.LivingEntity;

/**
 * Adapter for "resource-like" entity state.
 * <p>
 * Implementations expose the current value through
 * {@link #getAmount(LivingEntity)} and write it back through
 * {@link #setAmount(LivingEntity, double)}.
 * </p>
 */
public interface ResourceType {

    /**
     * Declares whether this implementation owns the supplied entity's resource.
     */
    boolean supports(LivingEntity entity);

    /**
     * Current amount of the resource.
     */
    double getAmount(LivingEntity entity);

    /**
     * Maximum amount of the resource.
     */
    double getMaximum(LivingEntity entity);

    /**
     * Minimum amount of the resource; zero by default.
     */
    default double getMinimum(LivingEntity entity) {
        // The floor is zero unless overridden, so resources that can go negative must override
        // this.
        return 0D;
    }

    /**
     * Writes the amount to the backing store.
     */
    void setAmount(LivingEntity entity, double amount);

    /**
     * Optional normalization of an amount; clamps to non-negative by default.
     */
    default double normalizeAmount(double amount) {
        // Only the lower bound is applied here, so -3.5 becomes 0.0 while values above getMaximum
        // pass through unchanged.
        return Math.max(0.0, amount);
    }

    /**
     * Called after an operation has been applied to the resource.
     */
    default void afterApply(
        LivingEntity entity,
        ResourceOperation operation,
        ResourceOperation.Application application,
        ResourceTransactionRequest request
    ) {
    }

}
