/*
 * Holds the UUID of a tribulation's target entity and how the target reacts to changing dimension,
 * both persisted through CODEC, plus a resolved living entity that is never serialized and starts
 * out null. Only code in the same package can attach that entity, because the setter is
 * package-private.
 */
package net.dorrinor.ascension.api.ascension.core.tribulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Wrapper class for the selected tribulation target.
 * 
 * Keeps track of the entity id and its dimension change behaviour, alongside
 * the resolved {@link net.minecraft.world.entity.LivingEntity} instance, if any.
 */
public final class TribulationTarget {
    /**
     * The "dimension_change" field is optional: data that carries only "entity" decodes with STAY
     * as the behaviour.
     */
    public static final Codec<TribulationTarget> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(UUIDUtil.CODEC.fieldOf("entity").forGetter(TribulationTarget::getEntityId),
                    DimensionChangeBehaviour.CODEC.optionalFieldOf("dimension_change", DimensionChangeBehaviour.STAY).forGetter(TribulationTarget::getDimensionChangeBehaviour))
            .apply(instance, TribulationTarget::new));

    private final UUID entityId;
    private final DimensionChangeBehaviour dimensionChangeBehaviour;
    /**
     * This field is not part of CODEC, so a decoded target keeps it null until setEntity is
     * called.
     */
    private @Nullable LivingEntity entity;

    public TribulationTarget(UUID entityId, DimensionChangeBehaviour dimensionChangeBehaviour) {
        this.entityId = entityId;
        this.dimensionChangeBehaviour = dimensionChangeBehaviour;
    }

    public UUID getEntityId() {
        return this.entityId;
    }

    public DimensionChangeBehaviour getDimensionChangeBehaviour() {
        return this.dimensionChangeBehaviour;
    }

    public @Nullable LivingEntity getEntity() {
        return this.entity;
    }

    void setEntity(@Nullable LivingEntity entity) {
        this.entity = entity;
    }
}
