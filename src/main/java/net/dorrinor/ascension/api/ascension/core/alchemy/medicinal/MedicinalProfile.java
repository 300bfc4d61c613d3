/*
 * Immutable pairing of a composition with up to 32 resolved effects and a schema version. In
 * CODEC, effects default to an empty list and the version defaults to 1. The compact constructors
 * normalise every instance, whether decoded or built in code: versions are bounded, null parts are
 * replaced, the effect list is copied and truncated, and effect potency and duration are clamped.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Medicinal composition together with its resolved effects. */
public record MedicinalProfile(MedicinalComposition composition, List<Effect> effects, int schemaVersion) {
    public static final Codec<MedicinalProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MedicinalComposition.CODEC.fieldOf("composition").forGetter(MedicinalProfile::composition),
            Effect.CODEC.listOf().optionalFieldOf("effects", List.of()).forGetter(MedicinalProfile::effects),
            Codec.INT.optionalFieldOf("schema_version", 1).forGetter(MedicinalProfile::schemaVersion)
    ).apply(instance, MedicinalProfile::new));

    public MedicinalProfile(MedicinalComposition composition, List<Effect> effects) {
        // Profiles built in code always carry schema version 1.
        this(composition, effects, 1);
    }

    public MedicinalProfile {
        // The version is bounded to 1..16. A null composition becomes EMPTY, and effects are
        // copied to an unmodifiable list of at most the first 32. List.copyOf rejects null
        // elements.
        schemaVersion = Mth.clamp(schemaVersion, 1, 16);
        composition = composition == null ? MedicinalComposition.EMPTY : composition;
        effects = effects == null ? List.of() : List.copyOf(effects.stream().limit(32).toList());
    }

    /** A resolved beneficial or adverse effect. */
    public record Effect(Identifier id, double potency, int durationTicks, boolean adverse) {
        public static final Codec<Effect> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("id").forGetter(Effect::id),
                Codec.DOUBLE.fieldOf("potency").forGetter(Effect::potency),
                Codec.INT.optionalFieldOf("duration_ticks", 0).forGetter(Effect::durationTicks),
                Codec.BOOL.optionalFieldOf("adverse", false).forGetter(Effect::adverse)
        ).apply(instance, Effect::new));

        public Effect {
            // A NaN or infinite potency becomes 0, other potencies are clamped to 0..4096, and
            // duration is clamped to 0..72000 ticks.
            potency = Double.isFinite(potency) ? Mth.clamp(potency, 0.0, 4096.0) : 0.0;
            durationTicks = Mth.clamp(durationTicks, 0, 72_000);
        }
    }
}
