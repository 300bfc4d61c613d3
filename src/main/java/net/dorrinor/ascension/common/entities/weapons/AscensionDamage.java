/*
 * Builds the damage source for a chakram projectile and looks up its damage type from the
 * projectile's level registries.
 */
package net.dorrinor.ascension.common.entities.weapons;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.dorrinor.ascension.common.util.ModTags;

public final class AscensionDamage {
    private AscensionDamage() {}

    public static DamageSource chakram(Entity projectile, Entity owner) {
        Registry<DamageType> registry = projectile.level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE);
        Holder.Reference<DamageType> type = registry.getOrThrow(ModTags.DamageTypes.CHAKRAM);
        // The projectile is the direct source and the owner is the causing entity; getOrThrow
        // throws if the key is not registered.
        return new DamageSource(type, projectile, owner);
    }
}
