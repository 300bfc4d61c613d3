/*
 * Carries out a protection's impact response on the projectile that dealt the damage. Depending on
 * the response, it freezes the projectile, discards it, or sends it back away from the protected
 * entity's body.
 */
package net.dorrinor.ascension.impl.runtime.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.api.ascension.core.projectile.NormalProjectileDefinition;
import net.dorrinor.ascension.api.rpg_engine.damage.RPGEngineDamageSource;

public final class ProjectileImpactResponses {
    private ProjectileImpactResponses() {
    }

    public static void apply(
            RPGEngineDamageSource source,
            LivingEntity protectedEntity,
            NormalProjectileDefinition.ImpactResponse response
    ) {
        // Nothing happens when any argument is null, when the response is NONE, when the direct
        // entity is not a Projectile, or when that projectile is already removed.
        if (source == null
                || protectedEntity == null
                || response == null
                || response == NormalProjectileDefinition.ImpactResponse.NONE
                || !(source.getDirectEntity() instanceof Projectile projectile)
                || projectile.isRemoved()) {
            return;
        }

        switch (response) {
            case STOP -> stop(projectile);
            case DISCARD -> projectile.discard();
            case DEFLECT -> deflect(projectile, protectedEntity);
            default -> {
            }
        }
    }

    private static void stop(Projectile projectile) {
        projectile.setDeltaMovement(Vec3.ZERO);
        // Marks the entity so its new velocity is pushed to clients.
        projectile.hurtMarked = true;
    }

    private static void deflect(Projectile projectile, LivingEntity protectedEntity) {
        // Pushes the projectile away from a point at 55% of the entity's height, roughly its
        // chest.
        Vec3 origin = protectedEntity.position().add(0.0, protectedEntity.getBbHeight() * 0.55, 0.0);
        Vec3 direction = projectile.position().subtract(origin);
        // A projectile sitting on the origin gives a near-zero vector, and normalising that would
        // produce no direction. In that case the code uses the opposite of the entity's look
        // direction instead.
        if (direction.lengthSqr() <= 1.0E-8) {
            direction = protectedEntity.getLookAngle().scale(-1.0);
        }

        // The projectile keeps 60% of its speed, with a floor of 0.45. Incoming speed 2.0 gives
        // 1.2. Incoming speed 0.5 gives 0.3, which is raised to 0.45. A lift of 0.08 upward is
        // then added.
        double speed = Math.max(0.45, projectile.getDeltaMovement().length() * 0.6);
        Vec3 velocity = direction.normalize().scale(speed).add(0.0, 0.08, 0.0);
        projectile.setOwner(protectedEntity);
        // Moves the projectile 0.2 blocks outward along the new direction, away from the point of
        // contact.
        projectile.setPos(projectile.position().add(direction.normalize().scale(0.2)));
        projectile.setDeltaMovement(velocity);
        projectile.hurtMarked = true;
    }
}
