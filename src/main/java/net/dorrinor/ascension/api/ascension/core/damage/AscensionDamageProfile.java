/*
 * Describes how an attack's damage is built from a base, the weapon, and stat and attribute
 * scales, with the result bounded by clamp. The two scaling maps are fixed when the record is
 * built.
 */
package net.dorrinor.ascension.api.ascension.core.damage;

import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * How an attack's damage is built: a base, the weapon's damage times a multiplier, and stat and
 * attribute values (by id) times their scales, kept between a minimum and a maximum.
 */
public record AscensionDamageProfile(double baseDamage, double weaponMultiplier, Map<Identifier, Double> statScaling,
                                     Map<Identifier, Double> attributeScaling, double minDamage, double maxDamage) {

    public AscensionDamageProfile {
        // A null map becomes empty, and any other map is copied as an immutable map. Changes to
        // the caller's map later therefore never reach the profile.
        statScaling = statScaling == null ? Map.of() : Map.copyOf(statScaling);
        attributeScaling = attributeScaling == null ? Map.of() : Map.copyOf(attributeScaling);
    }

    public double clamp(double damage) {
        // For example, with min 1 and max 10, a damage of 12 gives 10 and a damage of 0.5 gives 1.
        // If minDamage exceeds maxDamage, the result is always minDamage.
        return Math.max(minDamage, Math.min(maxDamage, damage));
    }
}
