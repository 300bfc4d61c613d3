/*
 * Holds one medicinal effect entry decoded by CODEC. Fields missing from the data take the
 * defaults given there, and the compact constructor clamps every number into a fixed range, so
 * readers can rely on those bounds. Among the shown code, MedicinalEffectApplicator reads only
 * application(), which it uses to pick the branch and scale for each effect.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.util.Mth;

public record MedicinalEffectDefinition(
        MedicinalReaction.Reagents requirements,
        double minimumPurity,
        double maximumInstability,
        double minimumToxicity,
        double potencyPerUnit,
        int durationTicks,
        boolean adverse,
        int priority,
        MedicinalEffectAction application,
        List<String> names
) {
    /**
     * Only application is required. For example, maximum_instability defaults to 4096, the top of
     * its allowed range.
     */
    public static final Codec<MedicinalEffectDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MedicinalReaction.Reagents.CODEC.optionalFieldOf("requirements", MedicinalReaction.Reagents.EMPTY)
                    .forGetter(MedicinalEffectDefinition::requirements),
            Codec.DOUBLE.optionalFieldOf("minimum_purity", 0.0D)
                    .forGetter(MedicinalEffectDefinition::minimumPurity),
            Codec.DOUBLE.optionalFieldOf("maximum_instability", 4096.0D)
                    .forGetter(MedicinalEffectDefinition::maximumInstability),
            Codec.DOUBLE.optionalFieldOf("minimum_toxicity", 0.0D)
                    .forGetter(MedicinalEffectDefinition::minimumToxicity),
            Codec.DOUBLE.optionalFieldOf("potency_per_unit", 1.0D)
                    .forGetter(MedicinalEffectDefinition::potencyPerUnit),
            Codec.INT.optionalFieldOf("duration_ticks", 0).forGetter(MedicinalEffectDefinition::durationTicks),
            Codec.BOOL.optionalFieldOf("adverse", false).forGetter(MedicinalEffectDefinition::adverse),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(MedicinalEffectDefinition::priority),
            MedicinalEffectAction.CODEC.fieldOf("application")
                    .forGetter(MedicinalEffectDefinition::application),
            Codec.STRING.listOf().optionalFieldOf("names", List.of())
                    .forGetter(MedicinalEffectDefinition::names)
    ).apply(instance, MedicinalEffectDefinition::new));

    public MedicinalEffectDefinition {
        // Null requirements become the empty reagent set, matching the codec default.
        requirements = requirements == null ? MedicinalReaction.Reagents.EMPTY : requirements;
        // Non-finite numbers fall back to the codec defaults, while finite ones are clamped.
        // Purity is kept within 0–1, instability and toxicity within 0–4096, and potency per unit
        // within 0–64.
        minimumPurity = finiteRange(minimumPurity, 0.0D, 1.0D, 0.0D);
        maximumInstability = finiteRange(maximumInstability, 0.0D, 4096.0D, 4096.0D);
        minimumToxicity = finiteRange(minimumToxicity, 0.0D, 4096.0D, 0.0D);
        potencyPerUnit = finiteRange(potencyPerUnit, 0.0D, 64.0D, 1.0D);
        // Duration is kept within 0–72000 ticks and priority within ±1000.
        durationTicks = Mth.clamp(durationTicks, 0, 72_000);
        priority = Mth.clamp(priority, -1000, 1000);
        // Throws because a definition without an action has nothing for the applicator to run.
        if (application == null) {
            throw new IllegalArgumentException("Missing medicinal effect application");
        }
        // Null and blank names are dropped, at most the first 16 are kept, and the result is an
        // unmodifiable list.
        names = names == null
                ? List.of()
                : names.stream()
                .filter(name -> name != null && !name.isBlank())
                .limit(16)
                .toList();
    }

    /**
     * Returns the fallback for NaN or infinite input; otherwise the value is clamped to min–max.
     */
    private static double finiteRange(double number, double min, double max, double fallback) {
        return Double.isFinite(number) ? Mth.clamp(number, min, max) : fallback;
    }
}
