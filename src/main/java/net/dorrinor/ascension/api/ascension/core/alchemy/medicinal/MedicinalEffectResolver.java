/*
 * Matches one medicinal composition against every registered effect definition and turns each rule
 * it satisfies into a potency-scaled effect. resolve sorts the rules, drops any whose purity,
 * instability or toxicity gate fails, and uses minimumRatio to find how many times the composition
 * covers the rule's property, affinity and product requirements. That multiplier, the substance
 * amplifier and a purity factor give the potency, and the result holds at most 32 effects.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;

/** Resolves data-defined multi-ingredient combinations into a bounded medicinal profile. */
public final class MedicinalEffectResolver {
    private MedicinalEffectResolver() {
    }

    public static MedicinalProfile resolve(MedicinalComposition composition, RegistryAccess registries) {
        // A null composition is treated as EMPTY, so the returned profile never carries a null
        // composition.
        MedicinalComposition source = composition == null ? MedicinalComposition.EMPTY : composition;
        if (source.isEmpty() || registries == null) {
            return new MedicinalProfile(source, List.of());
        }
        Registry<MedicinalEffectDefinition> rules = MedicinalRegistries.EFFECTS.get(registries);
        List<Map.Entry<ResourceKey<MedicinalEffectDefinition>, MedicinalEffectDefinition>> ordered =
                new ArrayList<>(rules.entrySet());
        // Higher priority comes first, and ties are broken by identifier text. The same registry
        // contents therefore always give the same order, and the 32-effect cap always drops the
        // same rules.
        ordered.sort(Comparator.<Map.Entry<ResourceKey<MedicinalEffectDefinition>, MedicinalEffectDefinition>>
                        comparingInt(entry -> entry.getValue().priority()).reversed()
                .thenComparing(entry -> entry.getKey().identifier().toString()));

        List<MedicinalProfile.Effect> effects = new ArrayList<>();
        for (Map.Entry<ResourceKey<MedicinalEffectDefinition>, MedicinalEffectDefinition> entry : ordered) {
            MedicinalEffectDefinition rule = entry.getValue();
            if (source.substance().purity() < rule.minimumPurity()
                    || source.substance().instability() > rule.maximumInstability()
                    || source.toxicity() < rule.minimumToxicity()) {
                continue;
            }
            // The multiplier is the smallest available-to-required ratio across all three maps.
            // For example, fire needs 2.0 with 5.0 present (2.5) and water needs 1.0 with 0.5
            // present (0.5), so the multiplier is 0.5.
            double multiplier = minimumRatio(rule.requirements().properties(), source.substance().properties());
            multiplier = Math.min(multiplier, minimumRatio(rule.requirements().affinities(),
                    source.substance().affinities()));
            multiplier = Math.min(multiplier, minimumRatio(rule.requirements().products(), source.products()));
            // With no requirements the multiplier would still be infinite, so toxicity-gated rules
            // scale by toxicity instead. For example, toxicity 0.6 against a minimum of 0.3 gives
            // 2.0.
            if (rule.requirements().isEmpty() && rule.minimumToxicity() > 0.0) {
                multiplier = source.toxicity() / rule.minimumToxicity();
            }
            // This skips a rule that has no requirements and no minimum toxicity, because its
            // multiplier stays infinite. It also skips a rule with an absent ingredient, whose
            // ratio is 0.
            if (!Double.isFinite(multiplier) || multiplier <= 0.0) {
                continue;
            }
            // Adverse effects grow with toxicity plus instability. Beneficial effects scale with
            // purity divided by instability, so purity 0.8 with instability 0.6 gives 0.5.
            double purityFactor = rule.adverse()
                    ? 1.0 + source.toxicity() + source.substance().instability()
                    : source.substance().purity() / (1.0 + source.substance().instability());
            // The multiplier is capped at 64 before scaling, and the final potency is bounded to
            // 0..4096.
            double potency = Mth.clamp(Math.min(multiplier, 64.0) * rule.potencyPerUnit()
                    * source.substance().amplifier() * purityFactor, 0.0, 4096.0);
            if (potency > 1.0e-8) {
                effects.add(new MedicinalProfile.Effect(entry.getKey().identifier(), potency,
                        rule.durationTicks(), rule.adverse()));
            }
            // The 32-effect stop matches the limit that MedicinalProfile keeps.
            if (effects.size() >= 32) break;
        }
        return new MedicinalProfile(source, effects);
    }

    /**
     * A zero requirement value divides by zero. With some amount present it yields infinity and
     * adds no limit; with none present it yields NaN, which Math.min passes on and resolve then
     * skips as non-finite.
     */
    private static double minimumRatio(Map<Identifier, Double> requirements, Map<Identifier, Double> available) {
        double result = Double.POSITIVE_INFINITY;
        for (Map.Entry<Identifier, Double> requirement : requirements.entrySet()) {
            double present = available.getOrDefault(requirement.getKey(), 0.0);
            result = Math.min(result, present / requirement.getValue());
        }
        return result;
    }
}
