/*
 * Predicts the items an alchemy run would produce from a container's first three slots. Each
 * ingredient is resolved to a material and extracted through AlchemyPlanEvaluator, the substances
 * are merged one by one into a medicinal composition, which is stabilized, turned into an effect
 * profile and condensed into a pill. The result is an empty list, a single pill residue, or the
 * main pill plus at most one alternative pill led by a different beneficial effect.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalComposition;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalEffectResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalIngredientQuality;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalPillFactory;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalProfile;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalReactionResolver;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.impl.core.technique.AlchemyTechnique;

public final class AlchemyPrediction {
    private AlchemyPrediction() {}

    public static List<ItemStack> predict(Container input, AlchemyContext context, AlchemyRefinementPlan plan, RegistryAccess access, Level level) {
        List<AlchemySubstance> substances = new ArrayList<>();
        List<ItemStack> ingredients = new ArrayList<>();
        // Only slots 0 to 2 are read; empty slots are skipped, but an item with no material or one
        // extracting to nothing cancels the whole prediction rather than just that slot.
        for (int index = 0; index < 3; index++) {
            ItemStack stack = input.getItem(index);
            if (stack.isEmpty()) continue;
            AlchemyMaterial material = AlchemyMaterials.resolve(stack, context).orElse(null);
            if (material == null) return List.of();
            AlchemySubstance substance = AlchemyPlanEvaluator.extract(material, context, plan, access);
            if (substance.isEmpty()) return List.of();
            substances.add(substance);
            ingredients.add(stack);
        }
        if (substances.isEmpty()) return List.of();
        MedicinalComposition composition = MedicinalComposition.EMPTY;
        int count = 0;
        // Reaction thresholds depend only on the plan, so they are computed once and shared by
        // every merge step.
        AlchemyProcessHooks.ProcessSettings reaction = AlchemyPlanEvaluator.reactions(plan, access);
        for (AlchemySubstance substance : substances) {
            // Substances merge in slot order, each step receiving the composition and ingredient
            // count produced by the previous one.
            MedicinalReactionResolver.Step step = MedicinalReactionResolver.add(composition, count,
                    substance, reaction.safeEnergyDelta(), reaction.explosionEnergyDelta(), access);
            // A catastrophic merge at any step replaces the whole prediction with a single
            // residue.
            if (step.outcome() == AlchemyMergeResolver.Outcome.CATASTROPHIC) {
                return List.of(new ItemStack(ModItems.PILL_RESIDUE.get()));
            }
            composition = step.composition();
            count = step.ingredientCount();
        }
        composition = AlchemyPlanEvaluator.stabilize(composition, count, plan, access);
        MedicinalProfile profile = MedicinalEffectResolver.resolve(composition, access);
        // Quality is the average over the ingredient stacks plus the condensation bonus, clamped
        // to 0..1.
        double quality = AlchemyPlanEvaluator.finalQuality(
                MedicinalIngredientQuality.average(ingredients), plan, access);
        double focusPrecision = AlchemyPlanEvaluator.technique(
                plan, AlchemyTechnique.Stage.CONDENSATION, access).focusPrecision();
        // One timestamp is used for the main pill and any alternative, so both are condensed as of
        // the same moment.
        long now = MedicinalDecay.now(level);
        ItemStack pill = MedicinalPillFactory.condense(profile, count, access, now, quality,
                plan.focus(), focusPrecision);
        if (pill.isEmpty()) return List.of(new ItemStack(ModItems.PILL_RESIDUE.get()));
        List<ItemStack> outputs = new ArrayList<>();
        outputs.add(pill);
        Set<Identifier> effectIds = new HashSet<>();
        // The main pill's leading effect is recorded so an alternative is only kept when its own
        // leading effect differs.
        effectIds.add(pill.get(AscensionComponents.MEDICINAL_PILL.get()).effects().getFirst().id());
        // Add at most one alternative pill focused on a different beneficial effect
        List<MedicinalProfile.Effect> ranked = MedicinalPillFactory.rankedBeneficialEffects(
                profile, access);
        for (MedicinalProfile.Effect effect : ranked) {
            // Effects that already lead an output are not tried as a focus.
            if (effectIds.contains(effect.id())) continue;
            ItemStack focusedPill = MedicinalPillFactory.condense(profile, count, access, now,
                    quality, effect.id(), focusPrecision);
            if (focusedPill.isEmpty()) continue;
            MedicinalProfile focusedProfile = focusedPill.get(AscensionComponents.MEDICINAL_PILL.get());
            if (focusedProfile == null || focusedProfile.effects().isEmpty()) continue;
            Identifier selected = focusedProfile.effects().getFirst().id();
            // The check uses the focused pill's actual leading effect rather than the requested
            // one, and the loop ends at the first pill whose leading effect is new.
            if (effectIds.add(selected)) {
                outputs.add(focusedPill);
                break;
            }
        }
        return List.copyOf(outputs);
    }
}
