/*
 * Turns a holder's path bonuses into effective affinities and combat multipliers, using the
 * registered interactions between paths. Raw affinity, floored at zero, gets weighted affinities
 * of related paths added linearly. The result is then scaled by e raised to a sum of log-shaped
 * terms, where generative interactions add and destructive ones subtract. The collision multiplier
 * sets an attacker's effective affinity against a defender's effective affinities along
 * destructive interactions in both directions.
 */
package net.dorrinor.ascension.util;

import java.util.function.ToDoubleFunction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusProvider;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteraction;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteractionHelper;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteractionType;

public class PathInteractionUtil {
    public static final Identifier AFFINITY_CATEGORY = Identifier.fromNamespaceAndPath("ascension", "affinity");

    /**
     * C scales every term, and W is added to the base in each term's ratio. T_MAX caps each term
     * and the collision exponent, so the multiplier stays between about 0.05 and 20.1.
     */
    public static final double C = 1.0;
    public static final double W = 1.0;
    public static final double T_MAX = 3.0;

    public static double getEffectiveAffinity(LivingEntity entity, Identifier path) {
        return getEffectiveAffinity(entity.registryAccess(), entity.getData(CoreAttachments.PATH_BONUS_HOLDER), path);
    }

    public static double getEffectiveAffinity(RegistryAccess access, PathBonusProvider provider, Identifier path) {
        return getEffectiveAffinity(access, id -> provider.getPathBonus(AFFINITY_CATEGORY, id), path);
    }

    /**
     * Example: raw 2, no related paths, and one generative interaction of value 1 from a source
     * with raw 3. The term is log1p(3/(2+1)) = ln 2, so the result is 2 × 2 = 4.
     */
    public static double getEffectiveAffinity(RegistryAccess access, ToDoubleFunction<Identifier> value, Identifier path) {
        double n = raw(value, path);
        for (PathInteraction interaction : PathInteractionHelper.getRelated(access, path)) {
            // Related contributions go into n before any term is computed, so they also enlarge
            // each term's denominator.
            n += interaction.value() * raw(value, interaction.source());
        }

        double terms = 0.0;
        for (PathInteraction interaction : PathInteractionHelper.getGenerative(access, path)) {
            terms += term(interaction.value() * raw(value, interaction.source()), n);
        }
        for (PathInteraction interaction : PathInteractionHelper.getDestructive(access, path)) {
            terms -= term(interaction.value() * raw(value, interaction.source()), n);
        }
        // A base of zero gives zero, whatever the interaction terms.
        return n * Math.exp(terms);
    }

    public static double getPathMultiplier(PathBonusProvider provider, Identifier category, Identifier path) {
        // A bonus of 0.25 yields 1.25, and a bonus of zero yields 1.
        return 1.0 + provider.getPathBonus(category, path);
    }

    public static double getCollisionMultiplier(LivingEntity attacker, LivingEntity defender, Identifier path) {
        RegistryAccess access = attacker.registryAccess();
        PathBonusProvider defenderBonus = defender.getData(CoreAttachments.PATH_BONUS_HOLDER);
        double n = getEffectiveAffinity(attacker, path);
        double terms = 0.0;
        // Destructive interactions aimed at this path are weighed by the defender's affinity in
        // their source path, and they lower the multiplier.
        for (PathInteraction interaction : PathInteractionHelper.getDestructive(access, path)) {
            double defence = getEffectiveAffinity(access, defenderBonus, interaction.source());
            terms -= term(interaction.value() * defence, n);
        }
        // Destructive interactions from this path are weighed by the attacker's affinity against
        // the defender's affinity in the target path, and they raise the multiplier. Targets where
        // the defender has no positive affinity add nothing.
        for (PathInteraction interaction : PathInteractionHelper.getInteractionsFrom(access, path, PathInteractionType.DESTRUCTIVE)) {
            double defence = getEffectiveAffinity(access, defenderBonus, interaction.target());
            if (defence <= 0.0) continue;
            terms += term(interaction.value() * n, defence);
        }
        // The sum is clamped to [-3, 3] before exponentiating.
        return Math.exp(Math.clamp(terms, -T_MAX, T_MAX));
    }

    private static double term(double x, double n) {
        // Non-positive input adds no weight, so each term lies in [0, T_MAX].
        if (x <= 0.0) return 0.0;
        return Math.clamp(C * Math.log1p(x / (n + W)), 0.0, T_MAX);
    }

    private static double raw(ToDoubleFunction<Identifier> value, Identifier path) {
        // Negative bonuses count as zero.
        return Math.max(0.0, value.applyAsDouble(path));
    }
}
