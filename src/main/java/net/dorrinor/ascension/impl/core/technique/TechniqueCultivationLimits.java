/*
 * Decides whether a player's cultivation on a path may advance, given the techniques that own the
 * cultivating skill type. Progress is blocked only when every owning technique is a
 * SimpleTechnique that cultivates this path under a realm cap and the path already sits at or
 * above that cap. A single owner that is missing, of another kind, uncapped, or below its cap
 * allows progress at once.
 */
package net.dorrinor.ascension.impl.core.technique;

import java.util.Set;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.technique.TechniqueInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * Checks technique-owned limits before cultivation progress is applied.
 */
public final class TechniqueCultivationLimits {
    private TechniqueCultivationLimits() {}

    public static boolean canCultivate(OriginSource source, Identifier typeId, Identifier pathId, PathInstance<?> path) {
        // Missing input or a skill type with no owners never blocks.
        if (source == null || typeId == null || path == null) return true;
        Set<Identifier> ownerIds = AscensionOriginSourceHelper.getSkillOwners(source, typeId);
        if (ownerIds.isEmpty()) return true;
        for (Identifier ownerId : ownerIds) {
            TechniqueInstance<?> instance = AscensionOriginSourceHelper.getTechnique(source, ownerId);
            if (instance == null || !(instance.getTechnique() instanceof SimpleTechnique technique)) return true;
            if (!technique.getCultivationPaths().contains(pathId) || technique.getMaxRealm().isEmpty()) return true;
            Realm limit = technique.getCultivationLimit(path);
            if (limit == null) return true;
            if (path.getCurrentMajorRealm() < 0 || path.getCurrentRealm().compareTo(limit) < 0) return true;
        }
        return false;
    }
}
