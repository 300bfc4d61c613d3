package net.dorrinor.ascension.impl.core.evolution;

/** A bloodline or physique that can evolve into another of its kind. */
public interface Evolving {
    /**
     * Callers read this without a null check, so it must not return null.
     */
    EvolutionRequirements evolution();
}
