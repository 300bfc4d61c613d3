/*
 * Computes how a material fares in refinement: strain measures how far its difficulty exceeds the
 * heat-times-control capacity, then lowers amplifier and purity and raises instability. Results
 * pair the rebuilt substance with that strain.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import net.minecraft.util.Mth;

public final class AlchemyRefinementResolver {
    private static final double EPSILON = 1.0e-12;

    private AlchemyRefinementResolver() {
    }

    public static RefinementResult refine(AlchemyMaterial material, AlchemyContext context) {
        if (material == null || material.isEmpty()) return RefinementResult.EMPTY;
        // Without explicit settings they are resolved from the context, using AlchemyContext.EMPTY
        // when the context is null.
        return refine(material, context, AlchemyProcessHooks.resolve(context == null ? AlchemyContext.EMPTY : context));
    }

    public static RefinementResult refine(AlchemyMaterial material, AlchemyContext context,
                                          AlchemyProcessHooks.ProcessSettings settings) {
        if (material == null || material.isEmpty()) return RefinementResult.EMPTY;
        // Strain grows once the material's difficulty exceeds the heat * control capacity
        double capacity = Math.max(EPSILON, settings.heat() * settings.refinementControl());
        double difficulty = Math.max(0.0, material.refinementDifficulty());
        // Difficulty 3 against capacity 2 gives strain 0.5; difficulty at or below capacity gives
        // 0, and strain is capped at 2.0.
        double strain = difficulty <= capacity ? 0.0 : (difficulty - capacity) / capacity;
        strain = Mth.clamp(strain, 0.0, 2.0);
        // Strain 0.5 scales amplifier by 0.96 and purity by 0.94 and adds 0.1 instability; at the
        // 2.0 cap the factors are 0.84 and 0.76.
        double amplifier = material.essence().amplifier()
                * (1.0 - Math.min(0.25, strain * 0.08));
        double purity = material.purity() * (1.0 - Math.min(0.35, strain * 0.12));
        double instability = material.instability() + strain * 0.2;
        AlchemySubstance rebuilt = new AlchemySubstance(material.essence().properties(),
                material.essence().affinities(), material.essence().rankTier(), amplifier, purity, instability);
        return new RefinementResult(rebuilt, strain);
    }

    public record RefinementResult(AlchemySubstance substance, double strain) {
        public static final RefinementResult EMPTY = new RefinementResult(AlchemySubstance.EMPTY, 0.0);

        public RefinementResult {
            // A null substance becomes empty and a negative or non-finite strain becomes 0.
            substance = substance == null ? AlchemySubstance.EMPTY : substance;
            strain = Double.isFinite(strain) ? Math.max(0.0, strain) : 0.0;
        }

        public boolean isEmpty() {
            return substance.isEmpty();
        }
    }
}
