package net.dorrinor.ascension.api.ascension.core.tribulation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * A {@link Tribulation} ticked against the entity its
 * {@link TribulationTarget} currently points at.
 *
 * @param <T> the tribulation's state record type
 */
public abstract class EntityTargetingTribulation<T extends TribulationData> implements Tribulation<T> {
    /**
     * Final so that every subclass keeps this split. tickWithTarget only ever receives an entity
     * that is present and not removed.
     */
    @Override
    public final void tick(TribulationInstance<T> instance, ServerLevel level) {
        var entity = instance.getTargetEntity();
        // A removed entity counts the same as a missing one, so it goes to tickWithoutTarget.
        if (entity == null || entity.isRemoved()) {
            tickWithoutTarget(instance, level);
        } else {
            tickWithTarget(instance, level, entity);
        }
    }

    /**
     * Perform one server tick of work against the targeted entity.
     *
     * @param instance the running instance; its target entity is
     *                 present and not removed
     * @param level    the instance's level
     * @param entity   the target entity
     */
    protected abstract void tickWithTarget(TribulationInstance<T> instance, ServerLevel level, LivingEntity entity);

    /**
     * Called when the target entity is missing or removed.
     * Does nothing by default.
     *
     * @param instance the running instance
     * @param level    the instance's level
     */
    protected void tickWithoutTarget(TribulationInstance<T> instance, ServerLevel level) {
    }
}
