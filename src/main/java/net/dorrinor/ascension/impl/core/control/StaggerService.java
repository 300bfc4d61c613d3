/*
 * Single check point for guard state. isGuardBroken returns false for every entity, so callers are
 * never stopped by it.
 */
package net.dorrinor.ascension.impl.core.control;

import net.minecraft.world.entity.LivingEntity;

/**
 * Guard state of entities, consulted before a cast starts. Nothing in the mod breaks a guard yet,
 * so no entity reads as guard broken.
 */
public final class StaggerService {

    private StaggerService() {}

    public static boolean isGuardBroken(LivingEntity entity) {
        return false;
    }
}
