/*
 * Merges one incoming substance into a batch and classifies the energy released. merge handles an
 * empty incoming substance and an empty batch first, neither of which releases energy. Otherwise
 * it adds the incoming instability to the affinity clash, clamps the total, and compares it with
 * the two thresholds. It then builds the new substance from count-weighted averages. clash walks
 * every pair of affinities, using interaction to turn each registered path interaction into a
 * signed value.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteraction;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteractionHelper;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteractionType;

import org.jspecify.annotations.Nullable;

/**
 * Merges one more substance into a batch. Amounts add up; amplifier, purity and instability are
 * averaged over the ingredients. The merge releases energy: the incoming instability, plus the
 * clash of destructive path affinities between the two sides, less what generative ones soothe.
 * Energy above the safe threshold unsettles the batch, above the explosion threshold ruins it.
 */
public final class AlchemyMergeResolver {
    private AlchemyMergeResolver() {
    }

    /** Declared from least to most severe: callers compare ordinals. */
    public enum Outcome { STABLE, UNSTABLE, CATASTROPHIC }

    public record MergeResult(AlchemyBatch batch, double energyDelta, Outcome outcome) {
    }

    /**
     * Thresholds come from the caller, for example ProcessSettings.safeEnergyDelta and
     * explosionEnergyDelta; a null access skips the affinity clash entirely.
     */
    public static MergeResult merge(AlchemyBatch batch, AlchemySubstance incoming, double safeEnergy,
                                    double explosionEnergy, @Nullable RegistryAccess access) {
        AlchemySubstance existing = batch == null ? AlchemySubstance.EMPTY : batch.substance();
        int count = batch == null ? 0 : batch.count();
        // Nothing to add: the batch comes back as it was, with zero energy and STABLE.
        if (incoming == null || incoming.isEmpty()) {
            return new MergeResult(new AlchemyBatch(existing, count), 0.0, Outcome.STABLE);
        }
        // The first ingredient simply becomes the batch with count 1; its own instability releases
        // no energy because there is nothing yet to react with.
        if (existing.isEmpty() || count <= 0) {
            return new MergeResult(new AlchemyBatch(incoming, 1), 0.0, Outcome.STABLE);
        }

        double energy = incoming.instability() + (access == null ? 0.0 : clash(existing, incoming, access));
        // Generative interactions can drive the sum below zero; the clamp lifts that to 0 and caps
        // it at 4096, and a NaN becomes 0.
        energy = Double.isFinite(energy) ? Mth.clamp(energy, 0.0, 4096.0) : 0.0;
        // The comparisons are strict, so with the defaults 3 and 8 an energy of exactly 3 is
        // STABLE, 3.5 is UNSTABLE, 8 is UNSTABLE and 9 is CATASTROPHIC.
        Outcome outcome = energy > explosionEnergy ? Outcome.CATASTROPHIC
                : energy > safeEnergy ? Outcome.UNSTABLE : Outcome.STABLE;

        // The existing side counts as count ingredients and the incoming one as a single
        // ingredient.
        double weight = count + 1.0;
        // An unsettled merge keeps the energy over the safe threshold as extra instability.
        double instability = (existing.instability() * count + incoming.instability()) / weight
                + Math.max(0.0, energy - safeEnergy) * 0.1;
        // Property and affinity amounts add up, rank is the higher of the two, and amplifier and
        // purity are averaged by weight; existing purity 0.9 over 3 ingredients plus incoming 0.5
        // gives (2.7 + 0.5) / 4 = 0.8.
        AlchemySubstance merged = new AlchemySubstance(
                sum(existing.properties(), incoming.properties()),
                sum(existing.affinities(), incoming.affinities()),
                Math.max(existing.rankTier(), incoming.rankTier()),
                (existing.amplifier() * count + incoming.amplifier()) / weight,
                (existing.purity() * count + incoming.purity()) / weight,
                instability);
        // Even a CATASTROPHIC result returns the merged batch; acting on the outcome is left to
        // the caller.
        return new MergeResult(new AlchemyBatch(merged, count + 1), energy, outcome);
    }

    /**
     * Energy from the affinities of the two sides meeting, both ways: each destructive
     * interaction adds its value times the geometric mean of the two amounts, each generative one
     * takes half of that away.
     */
    private static double clash(AlchemySubstance existing, AlchemySubstance incoming, RegistryAccess access) {
        // For example, existing affinity A at 4 and incoming B at 1 give strength 2; if A to B is
        // destructive 1.5 and B to A generative 1, energy is 3 - 1 = 2.
        double energy = 0.0;
        for (Map.Entry<Identifier, Double> a : existing.affinities().entrySet()) {
            for (Map.Entry<Identifier, Double> b : incoming.affinities().entrySet()) {
                double strength = Math.sqrt(a.getValue() * b.getValue());
                energy += interaction(access, a.getKey(), b.getKey()) * strength;
                // When both sides hold the same id, the pair is counted in one direction only, so
                // it is not doubled.
                if (!a.getKey().equals(b.getKey())) energy += interaction(access, b.getKey(), a.getKey()) * strength;
            }
        }
        return energy;
    }

    /**
     * A missing interaction, or one of any type other than destructive or generative, contributes
     * nothing.
     */
    private static double interaction(RegistryAccess access, Identifier source, Identifier target) {
        PathInteraction interaction = PathInteractionHelper.getInteraction(access, source, target);
        if (interaction == null) return 0.0;
        if (interaction.type() == PathInteractionType.DESTRUCTIVE) return interaction.value();
        if (interaction.type() == PathInteractionType.GENERATIVE) return -0.5 * interaction.value();
        return 0.0;
    }

    private static Map<Identifier, Double> sum(Map<Identifier, Double> first, Map<Identifier, Double> second) {
        // The copy keeps the first map's order and appends the second's new ids; the
        // AlchemySubstance constructor then bounds the result again.
        Map<Identifier, Double> total = new LinkedHashMap<>(first);
        second.forEach((id, amount) -> total.merge(id, amount, Double::sum));
        return total;
    }
}
