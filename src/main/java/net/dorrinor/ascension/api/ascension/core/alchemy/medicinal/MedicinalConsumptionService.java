/*
 * Consumes a medicine on the server in several steps. It compares the substance's rank tier with
 * the consumer's highest major realm across its paths to get a tier gap, which lowers absorption.
 * It then passes the profile to MedicinalEffectApplicator and adds contaminants to
 * MedicinalImpurities. Finally it scores a burden from purity, instability, toxicity and tier gap,
 * which can inflict weakness, nausea and magic damage. Refined doses use gentler factors
 * throughout.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/** Applies a medicinal profile to a consumer, including absorption and side effects. */
public final class MedicinalConsumptionService {
    private MedicinalConsumptionService() {}

    public static void consume(MedicinalProfile profile, LivingEntity consumer, boolean refined) {
        // Only a server level proceeds, so client-side calls and empty compositions do nothing.
        if (profile == null || profile.composition().isEmpty() || !(consumer.level() instanceof ServerLevel level)) {
            return;
        }
        AlchemySubstance substance = profile.composition().substance();
        int availableRealm = highestMajorRealm(consumer);
        // The gap counts how many tiers the substance sits above the consumer's realm, and is 0
        // when the consumer meets or exceeds it.
        int tierGap = Math.max(0, substance.rankTier() - availableRealm);
        double absorbed = absorption(profile, consumer, refined, tierGap);
        MedicinalEffectApplicator.consume(profile, consumer, absorbed, refined ? 0.65D : 1.30D, refined);
        MedicinalImpurities.add(consumer, MedicinalImpurities.contaminants(profile, refined));

        double purity = substance.purity();
        double instability = substance.instability();
        // Example of an unrefined dose: purity 0.5, instability 0.2, toxicity 0.5, gap 1 and
        // amplifier 1 give 1.1 + 0.18 + 0.625 + 1.65 = 3.555. That triggers weakness for 293 ticks
        // but no nausea.
        double burden = (1D - purity) * (refined ? 0.60D : 2.20D)
                + instability * (refined ? 0.35D : 0.90D)
                + profile.composition().toxicity() * (refined ? 0.85D : 1.25D)
                + tierGap * (refined ? 0.65D : 1.65D) * Mth.clamp(substance.amplifier(), 0.25D, 4.0D);
        if (burden >= 2.0D) {
            consumer.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                    Mth.clamp((int) (80D + burden * 60D), 80, 1200), 0));
        }
        // At 4 or more both effects apply. Damage is (burden - 3) * 1.5 clamped to 1–20, so a
        // burden of 4 deals 1.5.
        if (burden >= 4.0D) {
            consumer.addEffect(new MobEffectInstance(MobEffects.NAUSEA,
                    Mth.clamp((int) (60D + burden * 30D), 60, 600), 0));
            consumer.hurtServer(level, level.damageSources().magic(),
                    (float) Mth.clamp((burden - 3.0D) * 1.5D, 1.0D, 20.0D));
        }
    }

    /**
     * This public form recomputes the tier gap, so callers can preview absorption without
     * consuming.
     */
    public static double absorption(MedicinalProfile profile, LivingEntity consumer, boolean refined) {
        int gap = Math.max(0, profile.composition().substance().rankTier() - highestMajorRealm(consumer));
        return absorption(profile, consumer, refined, gap);
    }

    private static double absorption(MedicinalProfile profile, LivingEntity consumer, boolean refined, int tierGap) {
        double purity = profile.composition().substance().purity();
        // A refined dose with purity 1 and gap 0 gives 0.9. An unrefined dose with purity 0 and
        // gap 2 gives 0.28 * 0.6 / 1.6 = 0.105. The result is then scaled by the consumer's
        // impurity efficiency.
        double base = (refined ? 0.90D : 0.28D) * (0.60D + 0.40D * purity) / (1D + 0.30D * tierGap);
        return base * MedicinalImpurities.efficiency(consumer);
    }

    /**
     * Returns 0 when the entity has no source or no paths.
     */
    private static int highestMajorRealm(LivingEntity consumer) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(consumer);
        if (source == null) {
            return 0;
        }
        int highest = 0;
        for (PathInstance<?> path : AscensionOriginSourceHelper.getPathInstances(source)) {
            highest = Math.max(highest, path.getCurrentMajorRealm());
        }
        return highest;
    }
}
