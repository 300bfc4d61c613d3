package net.dorrinor.ascension.impl.core.innerworld;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Reads an entity's progress on the Life path.
 */
public final class InnerWorldLife {
    private InnerWorldLife() {
    }

    /**
     * The Life path.
     */
    public static final Identifier LIFE_PATH = AscensionCraft.prefix("elemental/life");

    /**
     * Major realm on the Life path needed for {@link #hasLifeDao}.
     */
    public static final int REQUIRED_MAJOR_REALM = 1;

    /**
     * The entity's current major realm on the Life path, or {@code -1} when
     * it has no source or has not walked the path at all.
     */
    public static int lifeRealm(LivingEntity entity) {
        // Both "no source" and "no path" give -1, so hasLifeDao is false for both.
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(entity);
        if (source == null) return -1;

        PathInstance path = AscensionOriginSourceHelper.getPathInstance(source, LIFE_PATH);
        return path == null ? -1 : path.getCurrentMajorRealm();
    }

    /**
     * Has this entity reached the required major realm on the Life path?
     */
    public static boolean hasLifeDao(LivingEntity entity) {
        // Realm 0 on the path is not enough; realm 1 and above pass.
        return lifeRealm(entity) >= REQUIRED_MAJOR_REALM;
    }
}
