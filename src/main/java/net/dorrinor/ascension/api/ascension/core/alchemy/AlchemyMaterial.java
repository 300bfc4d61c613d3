/*
 * Record of an ingredient's substance plus a refinement difficulty, with the purity, instability
 * and emptiness questions passed straight through to the substance. The constructor replaces a
 * null substance with EMPTY.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

/**
 * An ingredient as alchemy sees it: its raw substance and how hard it is to refine (compared with
 * heat times control).
 */
public record AlchemyMaterial(AlchemySubstance substance, double refinementDifficulty) {
    public static final AlchemyMaterial EMPTY = new AlchemyMaterial(AlchemySubstance.EMPTY, 0.0);

    public AlchemyMaterial {
        substance = substance == null ? AlchemySubstance.EMPTY : substance;
        // A NaN or infinite difficulty becomes 0 and a negative one is raised to 0, so for example
        // -3 turns into 0.
        refinementDifficulty = Double.isFinite(refinementDifficulty) ? Math.max(0.0, refinementDifficulty) : 0.0;
    }

    /** The essence refinement draws from: the raw substance itself. */
    public AlchemySubstance essence() {
        return substance;
    }

    public double purity() {
        return substance.purity();
    }

    public double instability() {
        return substance.instability();
    }

    public boolean isEmpty() {
        return substance.isEmpty();
    }
}
