package net.dorrinor.ascension.common.starter;

/**
 * Phases of the starter selection.
 */
public enum StarterSelectionStage {
    /** No bloodline chosen yet. */
    BLOODLINE,
    /** Bloodline done; body physique still pending. */
    PHYSIQUE,
    /** Both bloodline and physique set. */
    COMPLETE;

    /**
     * Only COMPLETE rejects further choices. A new pending stage must be added here.
     */
    public boolean isSelectable() {
        return this == BLOODLINE || this == PHYSIQUE;
    }
}
