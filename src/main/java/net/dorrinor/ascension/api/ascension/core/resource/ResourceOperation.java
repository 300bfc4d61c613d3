/*
 * Describes the two directions a resource can move and applies a move to an entity through its
 * ResourceType. apply works out the new amount within the type's bounds, honours the
 * all-or-nothing rule, and reports the result as an Application.
 */
package net.dorrinor.ascension.api.ascension.core.resource;

import net.minecraft.world.entity.LivingEntity;

/**
 * What a transaction does to a resource: take some away or give some back.
 */
public enum ResourceOperation {
    CONSUME,
    RESTORE;

    /**
     * Moves the resource by {@code amount} (negative counts as 0), stopping at the type's minimum or
     * maximum. With {@code requireFull}, an operation that cannot move the whole amount changes
     * nothing and fails; otherwise it moves what it can and succeeds.
     */
    public Application apply(ResourceType type, LivingEntity entity, double amount, boolean requireFull) {
        // A negative request is treated as 0, so it never moves the resource the other way.
        double requested = Math.max(0.0, amount);
        double before = type.getAmount(entity);
        // For example, CONSUME with before 10, minimum 0 and amount 15 gives max(-5, 0) = 0, so 10
        // is applied. The min and max with before mean an amount already past the bound stays
        // where it is, since applied is 0, rather than being pushed back inside.
        double target = this == CONSUME
                ? Math.max(before - requested, Math.min(before, type.getMinimum(entity)))
                : Math.min(before + requested, Math.max(before, type.getMaximum(entity)));
        double applied = Math.abs(target - before);
        // The 1.0E-9 margin stops floating-point error from failing a move that was in fact
        // complete. In the example above, 10 < 15 fails under requireFull, and before is reported
        // as after.
        if (requireFull && applied + 1.0E-9 < requested) return new Application(requested, 0.0, before, before, false);
        // The type is written only when something moved, and the target passes through
        // normalizeAmount first.
        if (applied > 0.0) type.setAmount(entity, type.normalizeAmount(target));
        // after is read back from the type, so it shows any normalization rather than the raw
        // target.
        return new Application(requested, applied, before, type.getAmount(entity), true);
    }

    /**
     * The outcome of one operation: how much was asked for, how much moved, and the amounts before
     * and after.
     */
    public record Application(double requested, double applied, double before, double after, boolean succeeded) {}
}
