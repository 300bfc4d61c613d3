/*
 * Record of a merged substance and its ingredient count; the constructor turns a null substance
 * into EMPTY and a negative count into 0.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

/** The substance merged so far and how many ingredients went into it. */
public record AlchemyBatch(AlchemySubstance substance, int count) {
    public AlchemyBatch {
        substance = substance == null ? AlchemySubstance.EMPTY : substance;
        count = Math.max(0, count);
    }
}
