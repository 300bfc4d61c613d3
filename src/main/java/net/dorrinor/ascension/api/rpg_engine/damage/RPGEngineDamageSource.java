/*
 * Passes the damage type and both entities straight to DamageSource and adds nothing, so it
 * behaves like the base class apart from its runtime type.
 */
package net.dorrinor.ascension.api.rpg_engine.damage;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * A damage source of the mod's own damage, dealt directly by one entity on behalf of another.
 */
public class RPGEngineDamageSource extends DamageSource {
    /**
     * Either entity may be null, for damage with no direct entity or no causing entity.
     */
    public RPGEngineDamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        super(type, directEntity, causingEntity);
    }
}
