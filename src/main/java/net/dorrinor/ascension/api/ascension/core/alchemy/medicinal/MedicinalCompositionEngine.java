/*
 * Each usable ingredient is refined into a substance and folded into the running composition
 * through MedicinalReactionResolver.add. Each step returns the new composition, the ingredient
 * count, an energy delta, the reactions that fired and an outcome. After the loop,
 * MedicinalEffectResolver turns the final composition into the profile returned in Result.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterial;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMergeResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyProcessHooks;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyRefinementResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;

/** Iteratively combines ingredients into the current medicinal composition. */
public final class MedicinalCompositionEngine {
    private MedicinalCompositionEngine() {}

    public static Result simulate(List<AlchemyMaterial> ingredients, AlchemyContext context) {
        // Without a level or any ingredients, the result is an empty profile with a STABLE outcome
        // and zero energy and count.
        if (context == null || context.level() == null || ingredients == null || ingredients.isEmpty()) {
            return new Result(new MedicinalProfile(MedicinalComposition.EMPTY, List.of()),
                    List.of(), AlchemyMergeResolver.Outcome.STABLE, 0D, 0);
        }
        // Process settings are resolved once, and the same safe and explosion thresholds apply to
        // every step.
        AlchemyProcessHooks.ProcessSettings settings = AlchemyProcessHooks.resolve(context);
        RegistryAccess registries = context.level().registryAccess();
        MedicinalComposition composition = MedicinalComposition.EMPTY;
        int ingredientCount = 0;
        double maximum = 0D;
        AlchemyMergeResolver.Outcome outcome = AlchemyMergeResolver.Outcome.STABLE;
        List<Identifier> reactions = new ArrayList<>();
        for (AlchemyMaterial ingredient : ingredients) {
            // Skipped ingredients never reach the resolver, so they add nothing to the count.
            if (ingredient == null || ingredient.isEmpty()) {
                continue;
            }
            AlchemySubstance substance = AlchemyRefinementResolver.refine(ingredient, context).substance();
            if (substance.isEmpty()) {
                continue;
            }
            MedicinalReactionResolver.Step step = MedicinalReactionResolver.add(
                    composition, ingredientCount, substance, settings.safeEnergyDelta(),
                    settings.explosionEnergyDelta(), registries);
            composition = step.composition();
            // The count is taken from the step rather than incremented here.
            ingredientCount = step.ingredientCount();
            // This records the largest single-step delta, not a sum. Since it starts at 0, it
            // never reports a negative value.
            maximum = Math.max(maximum, step.energyDelta());
            reactions.addAll(step.reactions());
            // The outcome with the highest ordinal seen so far is kept.
            if (step.outcome().ordinal() > outcome.ordinal()) {
                outcome = step.outcome();
            }
            // Remaining ingredients are ignored after a CATASTROPHIC step. The profile is still
            // resolved from the composition reached at that point.
            if (outcome == AlchemyMergeResolver.Outcome.CATASTROPHIC) {
                break;
            }
        }
        MedicinalProfile profile = MedicinalEffectResolver.resolve(composition, registries);
        return new Result(profile, List.copyOf(reactions), outcome, maximum, ingredientCount);
    }

    public record Result(MedicinalProfile profile, List<Identifier> reactions,
                         AlchemyMergeResolver.Outcome outcome, double maximumEnergyDelta,
                         int ingredientCount) {
        public Result {
            // A null reactions list becomes empty, and any other list is stored as an immutable
            // copy.
            reactions = reactions == null ? List.of() : List.copyOf(reactions);
        }
    }
}
