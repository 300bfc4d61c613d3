/*
 * Only groups ImpactResponse, the set of ways a protected entity can react to a hitting
 * projectile.
 */
package net.dorrinor.ascension.api.ascension.core.projectile;

/**
 * Settings of ordinary projectiles; ImpactResponse is what a protected entity does to a projectile
 * that hits it (see ProjectileImpactResponses).
 */
public final class NormalProjectileDefinition {

    /**
     * Has no instances; only the nested enum is used.
     */
    private NormalProjectileDefinition() {}

    public enum ImpactResponse {
        NONE,
        STOP,
        DISCARD,
        DEFLECT
    }
}
