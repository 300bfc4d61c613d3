/*
 * Holds a medicinal mixture as a substance, a map from product identifiers to concentrations, and
 * a toxicity level. The compact constructor normalises all three, so decoded and hand-built values
 * stay non-null, finite and at most MAX_CONCENTRATION. The public bounded method sanitises product
 * maps.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;

/** Medicinal state: a substance, its reaction products and its toxicity. */
public record MedicinalComposition(AlchemySubstance substance,
                                   Map<Identifier, Double> products,
                                   double toxicity) {
    /**
     * products and toxicity are optional and decode to an empty map and 0.
     */
    public static final Codec<MedicinalComposition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            AlchemySubstance.CODEC.fieldOf("substance").forGetter(MedicinalComposition::substance),
            Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE)
                    .optionalFieldOf("products", Map.of()).forGetter(MedicinalComposition::products),
            Codec.DOUBLE.optionalFieldOf("toxicity", 0D).forGetter(MedicinalComposition::toxicity)
    ).apply(instance, MedicinalComposition::new));

    public static final MedicinalComposition EMPTY = new MedicinalComposition(AlchemySubstance.EMPTY, Map.of(), 0D);
    public static final double MAX_CONCENTRATION = 4096D;

    public MedicinalComposition {
        substance = substance == null ? AlchemySubstance.EMPTY : substance;
        // This normalises the map passed in; the record keeps only the cleaned, unmodifiable
        // result.
        products = bounded(products);
        toxicity = Double.isFinite(toxicity) ? Mth.clamp(toxicity, 0D, MAX_CONCENTRATION) : 0D;
    }

    public static MedicinalComposition of(AlchemySubstance substance) {
        // Null or empty substances map to the shared EMPTY instance.
        return substance == null || substance.isEmpty() ? EMPTY : new MedicinalComposition(substance, Map.of(), 0D);
    }

    /**
     * Toxicity is ignored, so a composition that has only toxicity still counts as empty.
     */
    public boolean isEmpty() { return substance.isEmpty() && products.isEmpty(); }

    public static Map<Identifier, Double> bounded(Map<Identifier, Double> raw) {
        if (raw == null || raw.isEmpty()) return Map.of();
        LinkedHashMap<Identifier, Double> cleaned = new LinkedHashMap<>();
        // Entries are sorted by identifier string before the 64-entry limit. This makes the kept
        // set and its iteration order deterministic. Because the limit applies before the amount
        // filter, fewer than 64 entries can survive.
        raw.entrySet().stream()
                .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(Identifier::toString)))
                .limit(64)
                .forEach(entry -> {
                    double amount = entry.getValue();
                    // Amounts that are NaN, infinite or at most 1e-9 are dropped, and the rest are
                    // capped. For example, {b: 5000, a: 0} becomes {b: 4096}.
                    if (Double.isFinite(amount) && amount > 1.0E-9D) {
                        cleaned.put(entry.getKey(), Math.min(MAX_CONCENTRATION, amount));
                    }
                });
        return Collections.unmodifiableMap(cleaned);
    }
}
