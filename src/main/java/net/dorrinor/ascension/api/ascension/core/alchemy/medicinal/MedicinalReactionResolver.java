/*
 * Adds one essence to a medicinal accumulator in two stages. First the two substances are merged
 * through AlchemyMergeResolver, then data-pack rules from MedicinalRegistries.REACTIONS are tested
 * against what each side held and applied to the merged result. Two groups of maps are kept in
 * step: the available maps track what each side can still give to later rules, and the result maps
 * hold the composition that rules subtract from and add to. Purity, instability, toxicity and
 * energy accumulate across rules, and the final energy chooses the outcome. With a null
 * RegistryAccess no rules run and only the merge applies.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyBatch;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMergeResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteraction;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteractionHelper;

import org.jspecify.annotations.Nullable;

/**
 * Data-driven resolver for medicinal reactions.
 *
 * <p>Reactions are applied in descending priority and then identifier order. Each applied reaction
 * consumes the reagents it requires, so later reactions only see what is left. At most 32 reactions
 * are applied per step.</p>
 */
public final class MedicinalReactionResolver {
    /**
     * Shared tolerance: a shortfall up to this size still counts as enough in contains, a
     * remainder at or below it is dropped in subtract, and an affinity at or below it counts as
     * absent in relationshipMatches.
     */
    private static final double EPSILON = 1.0E-8D;

    private MedicinalReactionResolver() {
    }

    /**
     * Adds one essence to the existing medicinal accumulator.
     */
    public static Step add(
            MedicinalComposition current,
            int ingredientCount,
            AlchemySubstance incoming,
            double safeDelta,
            double explosionDelta,
            @Nullable RegistryAccess access
    ) {
        MedicinalComposition before = current == null ? MedicinalComposition.EMPTY : current;
        // Non-finite thresholds fall back to 3 and 8, and safe is floored at 0. Explosion is never
        // below safe: safe 5 with explosion 2 gives explosion 5.
        double safe = Double.isFinite(safeDelta) ? Math.max(0D, safeDelta) : 3D;
        double explosion = Double.isFinite(explosionDelta) ? Math.max(safe, explosionDelta) : Math.max(safe, 8D);

        // A null or empty essence leaves the accumulator as it was, keeps the caller's count, and
        // reports zero energy and a stable outcome.
        if (incoming == null || incoming.isEmpty()) {
            return new Step(before, ingredientCount, AlchemyMergeResolver.Outcome.STABLE, 0D, List.of());
        }
        if (before.isEmpty()) {
            // The first essence becomes the composition directly with a count of 1, with no merge
            // and no rules, whatever ingredientCount was passed.
            return new Step(MedicinalComposition.of(incoming), 1, AlchemyMergeResolver.Outcome.STABLE, 0D, List.of());
        }

        AlchemySubstance previous = before.substance();
        // The batch is given at least one ingredient even when the caller passes 0 or less for a
        // non-empty composition.
        AlchemyMergeResolver.MergeResult merged = AlchemyMergeResolver.merge(
                new AlchemyBatch(previous, Math.max(1, ingredientCount)),
                incoming,
                safe,
                explosion,
                access
        );

        // Available maps are copies of each side's own amounts before the merge. Rules are tested
        // against these, so a rule fires only when each side held enough by itself, not when the
        // merged mix does.
        Map<Identifier, Double> availablePreviousProperties = new LinkedHashMap<>(previous.properties());
        Map<Identifier, Double> availablePreviousAffinities = new LinkedHashMap<>(previous.affinities());
        Map<Identifier, Double> availablePreviousProducts = new LinkedHashMap<>(before.products());
        Map<Identifier, Double> availableIncomingProperties = new LinkedHashMap<>(incoming.properties());
        Map<Identifier, Double> availableIncomingAffinities = new LinkedHashMap<>(incoming.affinities());
        // A fresh essence carries no products, so a rule whose incoming reagents name any product
        // is always skipped.
        Map<Identifier, Double> availableIncomingProducts = new LinkedHashMap<>();

        // Result maps start from the merged substance, while products and toxicity carry over from
        // the accumulator before the merge, and energy starts at the merge's energy delta.
        Map<Identifier, Double> properties = new LinkedHashMap<>(merged.batch().substance().properties());
        Map<Identifier, Double> affinities = new LinkedHashMap<>(merged.batch().substance().affinities());
        Map<Identifier, Double> products = new LinkedHashMap<>(before.products());
        double purity = merged.batch().substance().purity();
        double instability = merged.batch().substance().instability();
        double toxicity = before.toxicity();
        double energy = merged.energyDelta();
        List<Identifier> matched = new ArrayList<>();

        if (access != null) {
            Registry<MedicinalReaction> rules = MedicinalRegistries.REACTIONS.get(access);
            List<Map.Entry<ResourceKey<MedicinalReaction>, MedicinalReaction>> ordered = new ArrayList<>(rules.entrySet());
            // Orders rules by priority, highest first, then by identifier string ascending. For
            // example, priorities 10 (a:z), 5 (a:x) and 5 (a:b) run as a:z, a:b, a:x, so the
            // result does not depend on registry iteration order.
            ordered.sort(Comparator
                    .comparingInt((Map.Entry<ResourceKey<MedicinalReaction>, MedicinalReaction> entry) -> entry.getValue().priority())
                    .reversed()
                    .thenComparing(entry -> entry.getKey().identifier().toString()));

            for (Map.Entry<ResourceKey<MedicinalReaction>, MedicinalReaction> entry : ordered) {
                MedicinalReaction rule = entry.getValue();
                // The gate reads the original substances, not the available maps, so consumption
                // by earlier rules never closes it.
                if (!relationshipMatches(access, rule, previous, incoming)) {
                    continue;
                }
                // All six requirements must hold at once; a rule that matches only in part
                // consumes nothing.
                if (!contains(availablePreviousProperties, rule.existing().properties())
                        || !contains(availablePreviousAffinities, rule.existing().affinities())
                        || !contains(availablePreviousProducts, rule.existing().products())
                        || !contains(availableIncomingProperties, rule.incoming().properties())
                        || !contains(availableIncomingAffinities, rule.incoming().affinities())
                        || !contains(availableIncomingProducts, rule.incoming().products())) {
                    continue;
                }

                // Consumes from the available maps so later rules see only leftovers. If a
                // property has 1.0 available and a rule takes 0.6, 0.4 remains, and a second rule
                // needing 0.6 is skipped.
                subtract(availablePreviousProperties, rule.existing().properties());
                subtract(availablePreviousAffinities, rule.existing().affinities());
                subtract(availablePreviousProducts, rule.existing().products());
                subtract(availableIncomingProperties, rule.incoming().properties());
                subtract(availableIncomingAffinities, rule.incoming().affinities());
                subtract(availableIncomingProducts, rule.incoming().products());

                // The same amounts come out of the merged maps, where both sides' needs are taken
                // from one entry. A key whose remainder falls to EPSILON or below is removed
                // entirely.
                subtract(properties, rule.existing().properties());
                subtract(properties, rule.incoming().properties());
                subtract(affinities, rule.existing().affinities());
                subtract(affinities, rule.incoming().affinities());
                subtract(products, rule.existing().products());
                subtract(products, rule.incoming().products());
                // Output and rule-level products are added afterwards, so a rule can put back what
                // it just consumed. Any sum with an existing key is capped at 4096.
                add(properties, rule.output().properties());
                add(affinities, rule.output().affinities());
                add(products, rule.output().products());
                add(products, rule.products());

                // Purity stays within 0..1 and the other three within 0..4096. Since each delta
                // lies within ±4, one rule moves each value by at most 4.
                purity = Mth.clamp(purity + rule.purityDelta(), 0D, 1D);
                instability = Mth.clamp(instability + rule.instabilityDelta(), 0D, 4096D);
                toxicity = Mth.clamp(toxicity + rule.toxicityDelta(), 0D, 4096D);
                energy = Mth.clamp(energy + rule.energyDelta(), 0D, 4096D);
                matched.add(entry.getKey().identifier());

                // At most 32 applied rules per step; rules that were skipped do not count.
                if (matched.size() >= 32) {
                    break;
                }
            }
        }

        // Rank tier and amplifier come from the merge unchanged; rules only alter the maps, purity
        // and instability.
        AlchemySubstance base = merged.batch().substance();
        AlchemySubstance result = new AlchemySubstance(
                MedicinalComposition.bounded(properties),
                MedicinalComposition.bounded(affinities),
                base.rankTier(),
                base.amplifier(),
                purity,
                instability
        );
        MedicinalComposition composition = new MedicinalComposition(result, products, toxicity);
        // Energy above explosion gives CATASTROPHIC, energy above safe gives UNSTABLE, and
        // otherwise the merge's own outcome is kept. With safe 3, explosion 8 and energy 5 the
        // result is UNSTABLE. Rules that lower energy to 3 or below fall back to whatever the
        // merge reported.
        AlchemyMergeResolver.Outcome outcome = energy > explosion
                ? AlchemyMergeResolver.Outcome.CATASTROPHIC
                : energy > safe ? AlchemyMergeResolver.Outcome.UNSTABLE : merged.outcome();
        // The count grows from at least 1, so a caller that passed 0 gets 2.
        return new Step(composition, Math.max(1, ingredientCount) + 1, outcome, energy, List.copyOf(matched));
    }

    /**
     * A rule without a relationship always passes. Otherwise the previous substance must carry the
     * source affinity and the incoming one the target affinity, each above EPSILON. The registered
     * interaction from source to target must also exist, have the required type and have a
     * positive value.
     */
    private static boolean relationshipMatches(RegistryAccess access, MedicinalReaction rule, AlchemySubstance previous, AlchemySubstance incoming) {
        if (rule.relationship().isEmpty()) {
            return true;
        }
        MedicinalReaction.Relationship gate = rule.relationship().get();
        if ((double) previous.affinities().getOrDefault(gate.source(), 0D) <= EPSILON
                || (double) incoming.affinities().getOrDefault(gate.target(), 0D) <= EPSILON) {
            return false;
        }
        PathInteraction interaction = PathInteractionHelper.getInteraction(access, gate.source(), gate.target());
        return interaction != null && interaction.type() == gate.type() && interaction.value() > 0D;
    }

    /**
     * Missing keys count as 0, and an empty requirement map is always satisfied.
     */
    private static boolean contains(Map<Identifier, Double> available, Map<Identifier, Double> needed) {
        for (Map.Entry<Identifier, Double> entry : needed.entrySet()) {
            if (available.getOrDefault(entry.getKey(), 0D) + EPSILON < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes a key whose remainder is at or below EPSILON, including when it would go negative.
     * For example, 1.0 minus 0.6 stores 0.4, while 0.5 minus 0.5 removes the key.
     */
    private static void subtract(Map<Identifier, Double> target, Map<Identifier, Double> values) {
        values.forEach((id, amount) -> {
            double remaining = target.getOrDefault(id, 0D) - amount;
            if (remaining <= EPSILON) {
                target.remove(id);
            } else {
                target.put(id, remaining);
            }
        });
    }

    /**
     * A new key is inserted with its amount as given; only sums with an existing value are capped
     * at 4096.
     */
    private static void add(Map<Identifier, Double> target, Map<Identifier, Double> values) {
        values.forEach((id, amount) -> target.merge(id, amount, (a, b) -> Math.min(4096D, a + b)));
    }

    /**
     * @param composition resolved accumulator after the incoming essence
     * @param ingredientCount number of ingredients in the composition
     * @param outcome stable, unstable or catastrophic merge outcome
     * @param energyDelta energy released by the merge and reactions
     * @param reactions resolved reaction identifiers in deterministic application order
     */
    public record Step(MedicinalComposition composition, int ingredientCount, AlchemyMergeResolver.Outcome outcome, double energyDelta, List<Identifier> reactions) {
        /**
         * Normalises so callers never see a null composition or reaction list or a negative count;
         * reactions is stored as an immutable copy.
         */
        public Step {
            composition = composition == null ? MedicinalComposition.EMPTY : composition;
            ingredientCount = Math.max(0, ingredientCount);
            reactions = reactions == null ? List.of() : List.copyOf(reactions);
        }
    }
}
