/*
 * Immutable record of what an ingredient contributes, with a codec whose fields are all optional.
 * The compact constructor is the one place values are sanitised: maps pass through
 * MedicinalComposition.bounded, rank is floored at 0, and the three doubles are clamped with
 * non-finite values set to 0. Because every path, including codec decoding and merges, goes
 * through that constructor, a stored substance always satisfies these bounds. Emptiness depends
 * only on the two maps.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalComposition;

/**
 * What an ingredient brings into a batch: amounts of medicinal properties and of path affinities,
 * the rank tier of the material, an amplifier on its potency, its purity (0..1) and instability.
 * Records compare by value, so equal substances have equal hash codes.
 */
public record AlchemySubstance(Map<Identifier, Double> properties, Map<Identifier, Double> affinities, int rankTier,
                               double amplifier, double purity, double instability) {
    /**
     * Missing fields default to empty maps, rank 0, amplifier 1, purity 1 and instability 0, so
     * decoding {} gives a substance that isEmpty yet is not equal to EMPTY, whose amplifier and
     * purity are 0.
     */
    public static final Codec<AlchemySubstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE).optionalFieldOf("properties", Map.of()).forGetter(AlchemySubstance::properties),
            Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE).optionalFieldOf("affinities", Map.of()).forGetter(AlchemySubstance::affinities),
            Codec.INT.optionalFieldOf("rank_tier", 0).forGetter(AlchemySubstance::rankTier),
            Codec.DOUBLE.optionalFieldOf("amplifier", 1.0).forGetter(AlchemySubstance::amplifier),
            Codec.DOUBLE.optionalFieldOf("purity", 1.0).forGetter(AlchemySubstance::purity),
            Codec.DOUBLE.optionalFieldOf("instability", 0.0).forGetter(AlchemySubstance::instability)
    ).apply(instance, AlchemySubstance::new));

    /**
     * All-zero sentinel used wherever null substances are replaced, for example in AlchemyBatch
     * and AlchemyMaterial.
     */
    public static final AlchemySubstance EMPTY = new AlchemySubstance(Map.of(), Map.of(), 0, 0.0, 0.0, 0.0);

    /**
     * Maps are kept sorted and bounded like a composition's; non-finite numbers become 0.
     */
    public AlchemySubstance {
        properties = MedicinalComposition.bounded(properties);
        affinities = MedicinalComposition.bounded(affinities);
        rankTier = Math.max(0, rankTier);
        // For example, an amplifier of -2 becomes 0, 5000 becomes 4096, and NaN becomes 0;
        // instability follows the same rule.
        amplifier = Double.isFinite(amplifier) ? Mth.clamp(amplifier, 0.0, 4096.0) : 0.0;
        // Purity is the only value held to 0..1, so a decoded 1.3 is stored as 1.0.
        purity = Double.isFinite(purity) ? Mth.clamp(purity, 0.0, 1.0) : 0.0;
        instability = Double.isFinite(instability) ? Mth.clamp(instability, 0.0, 4096.0) : 0.0;
    }

    /** A substance with neither properties nor affinities carries nothing. */
    public boolean isEmpty() {
        // Rank, amplifier, purity and instability are ignored here, so a substance with no maps
        // counts as empty whatever those values are.
        return properties.isEmpty() && affinities.isEmpty();
    }
}
