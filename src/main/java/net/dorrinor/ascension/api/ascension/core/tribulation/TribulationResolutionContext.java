package net.dorrinor.ascension.api.ascension.core.tribulation;

import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * What a resolution action works on: the finished instance, and its target with the target's origin
 * source when the target is loaded (both null otherwise, e.g. an offline player).
 */
public record TribulationResolutionContext(TribulationInstance<?> instance, @Nullable LivingEntity target,
                                           @Nullable OriginSource targetSource) {
}
