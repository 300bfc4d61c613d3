/*
 * Pure formulas that turn a medicine's tier, potency and absorption into a fraction of cultivation
 * progress. They also provide a config-driven factor that reduces gains once the consumer's realm
 * exceeds the maximum efficient realm for the pill's tier. Both formulas clamp the tier to 0–5.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import net.minecraft.util.Mth;
import net.dorrinor.ascension.Config;

/** Cultivation gain formulas for consumed medicines. */
public final class MedicinalCultivationGain {
    private MedicinalCultivationGain() {}

    public static double baseFraction(int tier, double potency, double scale, double absorption) {
        // Potency is clamped to 0–64 and absorption to 0–1, while scale passes through unclamped.
        double power = Mth.clamp(potency, 0D, 64D) * scale * Mth.clamp(absorption, 0D, 1D);
        return fractionFromPower(tier, power);
    }

    /**
     * Tier-scaled progress fraction for the given power, capped by a per-tier maximum.
     */
    public static double fractionFromPower(int tier, double power) {
        int safeTier = Mth.clamp(tier, 0, 5);
        // The cap grows from 0.03 at tier 0 to 0.07 at tier 5. At tier 2 with power 10: 10 * 0.002
        // * 1.8225 = 0.03645, which is below the 0.046 cap and is returned.
        return Math.min(0.030D + safeTier * 0.008D,
                power * 0.002D * Math.pow(1.35D, safeTier));
    }

    /**
     * Returns the gain factor for pills consumed above the configured maximum realm of their tier.
     */
    public static double realmEffectiveness(int tier, int currentMajorRealm) {
        // A negative realm yields full effectiveness.
        if (currentMajorRealm < 0) {
            return 1D;
        }
        int maximumEfficientRealm = switch (Mth.clamp(tier, 0, 5)) {
            case 1 -> Config.ALCHEMY_SERVER.PROFOUND_PILL_MAX_REALM.get();
            case 2 -> Config.ALCHEMY_SERVER.HEAVEN_PILL_MAX_REALM.get();
            case 3 -> Config.ALCHEMY_SERVER.SAINT_PILL_MAX_REALM.get();
            case 4 -> Config.ALCHEMY_SERVER.GOD_PILL_MAX_REALM.get();
            case 5 -> Config.ALCHEMY_SERVER.HEAVENS_PATH_PILL_MAX_REALM.get();
            default -> Config.ALCHEMY_SERVER.ORDINARY_PILL_MAX_REALM.get();
        };
        // For example, with a maximum realm of 2, a current realm of 4 and a multiplier of 0.5,
        // excess is 2 and the factor is 0.25. A factor below the configured minimum is raised to
        // that minimum.
        int excess = Math.max(0, currentMajorRealm - maximumEfficientRealm);
        if (excess == 0) {
            return 1D;
        }
        return Math.max(Config.ALCHEMY_SERVER.CULTIVATION_PILL_MINIMUM_EFFECTIVENESS.get(),
                Math.pow(Config.ALCHEMY_SERVER.CULTIVATION_PILL_REALM_MULTIPLIER.get(), excess));
    }
}
