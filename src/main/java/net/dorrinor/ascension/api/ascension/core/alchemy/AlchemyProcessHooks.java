/*
 * Supplies the process settings for an alchemy step; currently resolve ignores its context and
 * always returns DEFAULT, so every step runs with heat 1, control 2.5, and energy thresholds 3 and
 * 8.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

/** The process settings an alchemy step runs with when no technique chooses them. */
public final class AlchemyProcessHooks {
    /** Heat 1 and control 2.5 (the neutral technique), energy thresholds 3 and 8. */
    public static final ProcessSettings DEFAULT = new ProcessSettings(1.0, 2.5, 3.0, 8.0);

    private AlchemyProcessHooks() {
    }

    /**
     * The context is not read; every caller gets the same DEFAULT instance.
     */
    public static ProcessSettings resolve(AlchemyContext context) {
        return DEFAULT;
    }

    /**
     * @param safeEnergyDelta energy a merge may release and stay stable
     * @param explosionEnergyDelta energy above which a merge is catastrophic
     */
    public record ProcessSettings(double heat, double refinementControl, double safeEnergyDelta,
                                  double explosionEnergyDelta) {
    }
}
