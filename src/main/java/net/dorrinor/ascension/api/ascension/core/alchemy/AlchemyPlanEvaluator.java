/*
 * Turns a refinement plan into the numbers used at each alchemy stage. Every entry point looks up
 * its stage's refinement through technique, which tries the plan's choice, then the default plan's
 * choice, then a neutral refinement. extract, reactions, stabilize and finalQuality apply those
 * refinements to extracted substances, reaction energy thresholds, a medicinal composition and
 * final pill quality. Nothing is cached; each call reads the technique registry from the given
 * access.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalComposition;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.impl.core.technique.AlchemyTechnique;

public final class AlchemyPlanEvaluator {
    private AlchemyPlanEvaluator() {
    }

    public static AlchemyTechnique.Refinement technique(AlchemyRefinementPlan plan, AlchemyTechnique.Stage stage,
                                                        RegistryAccess access) {
        Registry<Technique<?>> techniques = CoreRegistries.TECHNIQUE_REGISTRY.get(access);
        Technique<?> selected = techniques.getValue(plan.selected(stage));
        // A technique counts only if it is an AlchemyTechnique whose own stage equals the
        // requested one, so an entry pointing at a technique of another stage is skipped.
        if (selected instanceof AlchemyTechnique technique && technique.stage() == stage) return technique.refinement();
        // Fall back to the default plan's technique for this stage
        Technique<?> fallback = techniques.getValue(AlchemyRefinementPlan.DEFAULT.selected(stage));
        if (fallback instanceof AlchemyTechnique technique && technique.stage() == stage)
            return technique.refinement();
        // Reached when neither the plan's entry nor the default plan's entry resolves to an
        // alchemy technique of this stage.
        return AlchemyTechnique.Refinement.neutral(stage);
    }

    public static AlchemySubstance extract(AlchemyMaterial material, AlchemyContext context,
                                           AlchemyRefinementPlan plan, RegistryAccess access) {
        AlchemyTechnique.Refinement extraction = technique(plan, AlchemyTechnique.Stage.EXTRACTION, access);
        AlchemyTechnique.Refinement heating = technique(plan, AlchemyTechnique.Stage.HEATING, access);
        // Refinement uses the heating technique's heat and control, with the base thresholds 3.0
        // and 8.0 that reactions also starts from before adding bonuses.
        AlchemyProcessHooks.ProcessSettings settings = new AlchemyProcessHooks.ProcessSettings(
                heating.heat(), heating.control(), 3.0, 8.0);
        AlchemySubstance refined = AlchemyRefinementResolver.refine(material, context, settings).substance();
        // Yields multiply the amplifier while deltas add; purity is clamped to 0..1 and
        // instability floored at 0, so purity 0.7 with deltas +0.2 and +0.3 ends at 1.0, not 1.2.
        return new AlchemySubstance(refined.properties(), refined.affinities(), refined.rankTier(),
                refined.amplifier() * extraction.yield() * heating.yield(),
                Mth.clamp(refined.purity() + extraction.purityDelta() + heating.purityDelta(), 0, 1),
                Math.max(0, refined.instability() + extraction.instabilityDelta() + heating.instabilityDelta()));
    }

    public static AlchemyProcessHooks.ProcessSettings reactions(AlchemyRefinementPlan plan, RegistryAccess access) {
        AlchemyTechnique.Refinement heating = technique(plan, AlchemyTechnique.Stage.HEATING, access);
        AlchemyTechnique.Refinement stabilization = technique(plan, AlchemyTechnique.Stage.STABILIZATION, access);
        // Safe energy is floored at 0.1 and the explosion threshold is kept at least 0.1 above it;
        // bonuses summing to -5 and -9 give safe 0.1 and explode max(0.2, -1.0) = 0.2.
        double safe = Math.max(0.1, 3.0 + heating.safeEnergyBonus() + stabilization.safeEnergyBonus());
        double explode = Math.max(safe + 0.1, 8.0 + heating.explosionEnergyBonus()
                + stabilization.explosionEnergyBonus());
        return new AlchemyProcessHooks.ProcessSettings(heating.heat(), heating.control(), safe, explode);
    }

    public static MedicinalComposition stabilize(MedicinalComposition composition, int ingredients,
                                                 AlchemyRefinementPlan plan, RegistryAccess access) {
        // An empty composition is returned as is, without touching the registry.
        if (composition.isEmpty()) return composition;
        AlchemyTechnique.Refinement technique = technique(plan, AlchemyTechnique.Stage.STABILIZATION, access);
        AlchemySubstance base = composition.substance();
        // Deltas scale with the ingredient count, treated as at least 1: a purityDelta of 0.05
        // over 3 ingredients adds 0.15 before clamping, while yield multiplies once regardless of
        // count; products carry over unchanged.
        AlchemySubstance stabilized = new AlchemySubstance(base.properties(), base.affinities(),
                base.rankTier(), base.amplifier() * technique.yield(),
                Mth.clamp(base.purity() + technique.purityDelta() * Math.max(1, ingredients), 0, 1),
                Math.max(0, base.instability() + technique.instabilityDelta() * Math.max(1, ingredients)));
        return new MedicinalComposition(stabilized, composition.products(),
                Math.max(0, composition.toxicity()
                        + technique.toxicityDelta() * Math.max(1, ingredients)));
    }

    public static double finalQuality(double ingredientQuality, AlchemyRefinementPlan plan, RegistryAccess access) {
        AlchemyTechnique.Refinement technique = technique(plan, AlchemyTechnique.Stage.CONDENSATION, access);
        // Only the condensation stage affects quality, and the sum is clamped to 0..1.
        return Mth.clamp(ingredientQuality + technique.qualityBonus(), 0, 1);
    }
}
