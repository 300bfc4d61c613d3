/*
 * Exposes an entity together with its origin source, a cultivation-suppression flag and setup
 * hooks; respawn setup defaults to plain initialize(), and markDirty reports changes as a patch.
 */
package net.dorrinor.ascension.api.ascension.core.entity;

import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSourcePatch;

public interface AscensionEntityData {
    LivingEntity getEntity();
    OriginSource getSource();

    default void initialize() {}

    default void initializeAfterRespawn() {
        this.initialize();
    }

    void markDirty(OriginSourcePatch patch, boolean propagate);

    boolean isCultivationSuppressed();

    void setCultivationSuppressed(boolean suppressed);
}
