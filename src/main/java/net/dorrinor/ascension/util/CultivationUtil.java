/*
 * Applies a cultivation gain to an entity's path only after a chain of refusals pass. It then
 * marks the path for sync so clients see the new progress.
 */
package net.dorrinor.ascension.util;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.innerworld.InnerWorldSprings;
import net.dorrinor.ascension.impl.core.technique.TechniqueCultivationLimits;

import org.jspecify.annotations.Nullable;

/**
 * Adds cultivation progress to a path the entity holds.
 */
public final class CultivationUtil {

    private CultivationUtil() {}

    /**
     * Progresses the path by the amount (which may break through) and marks it for sync. Nothing
     * happens while the entity's cultivation is suppressed, when the path cannot progress, or when a
     * technique owning the cultivating type caps the path (type null: no such check). Cultivating through a type
     * earns the spring multiplier while standing in liquified spiritual qi; a plain grant (type null) does not.
     *
     * @return whether progress was added
     */
    public static boolean cultivate(LivingEntity entity, @Nullable OriginSource source, Identifier pathId, @Nullable PathInstance<?> path,
                                    @Nullable Identifier typeId, double amount) {
        // NaN, infinities, zero and negatives are rejected up front, so progress only ever moves
        // forward by a finite amount.
        if (source == null || path == null || !Double.isFinite(amount) || amount <= 0) return false;
        if (entity.getData(CoreAttachments.ENTITY_DATA).isCultivationSuppressed()) return false;
        if (!path.canProgress()) return false;
        if (typeId != null && !TechniqueCultivationLimits.canCultivate(source, typeId, pathId, path)) return false;
        // The multiplier is applied after the technique check, which never sees the amount. For
        // example, 10 with a multiplier of 2 progresses the path by 20.
        if (typeId != null) amount *= InnerWorldSprings.cultivationMultiplier(entity);
        path.progressPath(amount, source, entity);
        // Marked dirty only after progress is applied; every false return leaves the path
        // untouched.
        AscensionOriginSourceHelper.markPathDirty(source, pathId);
        return true;
    }
}
