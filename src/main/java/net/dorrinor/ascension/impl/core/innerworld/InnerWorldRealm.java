package net.dorrinor.ascension.impl.core.innerworld;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * The highest cultivation realm of a living entity across every path.
 */
final class InnerWorldRealm {

    private InnerWorldRealm() {}

    /** Highest major realm across the entity's paths; 0 if it holds no source. */
    static int highestRealm(LivingEntity entity) {
        // A missing source means realm 0.
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(entity);
        if (source == null) return 0;
        // Starting at 0 means a negative major realm is never returned.
        int highest = 0;
        for (Identifier path : AscensionOriginSourceHelper.getPaths(source)) {
            PathInstance<?> instance = AscensionOriginSourceHelper.getPathInstance(source, path);
            // Paths with no instance are skipped and do not count toward the result.
            if (instance == null) continue;
            int major = instance.getCurrentMajorRealm();
            if (major > highest) highest = major;
        }
        return highest;
    }
}
