/*
 * Describes one data-pack reaction rule and decodes it through CODEC. The existing and incoming
 * Reagents name the amounts a rule needs from each side, output and products name what it adds
 * back, and an optional Relationship ties the rule to a path interaction. The compact constructor
 * normalises every value, whether decoded or built in code: nulls become empty, and priority and
 * the four deltas are clamped. It rejects any rule that lacks reagents on either side.
 * MedicinalReactionResolver reads these rules from the registry and applies them in priority
 * order.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteractionType;

/**
 * Data-pack chemical rule governing how two essences transform one another.
 *
 * @param priority ordering priority; rules with higher values are applied first
 */
public record MedicinalReaction(
        Reagents existing,
        Reagents incoming,
        Reagents output,
        Map<Identifier, Double> products,
        Optional<Relationship> relationship,
        int priority,
        double purityDelta,
        double instabilityDelta,
        double toxicityDelta,
        double energyDelta
) {
    /**
     * Only existing and incoming are required keys. Every other key falls back to EMPTY, an empty
     * map, an absent relationship or zero, so a minimal rule file names just its two reagent sets.
     * Decoded rules still pass through the constructor below, so its clamps and its reagent check
     * apply to them too.
     */
    public static final Codec<MedicinalReaction> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Reagents.CODEC.fieldOf("existing").forGetter(MedicinalReaction::existing),
            Reagents.CODEC.fieldOf("incoming").forGetter(MedicinalReaction::incoming),
            Reagents.CODEC.optionalFieldOf("output", Reagents.EMPTY).forGetter(MedicinalReaction::output),
            Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE).optionalFieldOf("products", Map.of()).forGetter(MedicinalReaction::products),
            Relationship.CODEC.optionalFieldOf("relationship").forGetter(MedicinalReaction::relationship),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(MedicinalReaction::priority),
            Codec.DOUBLE.optionalFieldOf("purity_delta", 0D).forGetter(MedicinalReaction::purityDelta),
            Codec.DOUBLE.optionalFieldOf("instability_delta", 0D).forGetter(MedicinalReaction::instabilityDelta),
            Codec.DOUBLE.optionalFieldOf("toxicity_delta", 0D).forGetter(MedicinalReaction::toxicityDelta),
            Codec.DOUBLE.optionalFieldOf("energy_delta", 0D).forGetter(MedicinalReaction::energyDelta)
    ).apply(instance, MedicinalReaction::new));

    /**
     * Normalises after assignment so the record never holds null reagents or an unbounded priority
     * or delta, whatever the caller passed.
     */
    public MedicinalReaction {
        existing = existing == null ? Reagents.EMPTY : existing;
        incoming = incoming == null ? Reagents.EMPTY : incoming;
        output = output == null ? Reagents.EMPTY : output;
        products = MedicinalComposition.bounded(products);
        relationship = relationship == null ? Optional.empty() : relationship;
        // Priority is confined to -1000..1000, so a rule written with 5000 sorts exactly like one
        // with 1000 and is then ordered by identifier in the resolver.
        priority = Mth.clamp(priority, -1000, 1000);
        purityDelta = boundSigned(purityDelta);
        instabilityDelta = boundSigned(instabilityDelta);
        toxicityDelta = boundSigned(toxicityDelta);
        energyDelta = boundSigned(energyDelta);

        // The check runs on the normalised values, so null and empty reagent sets are rejected
        // alike, and a rule that needs something from only one side cannot be built.
        if (existing.isEmpty() || incoming.isEmpty()) {
            throw new IllegalArgumentException("Medicinal reactions require reagents from both the existing and incoming essence");
        }
    }

    /**
     * @param properties substance property amounts named by the reagent
     * @param affinities substance affinity amounts named by the reagent
     * @param products medicinal byproduct amounts named by the reagent
     */
    public record Reagents(
            Map<Identifier, Double> properties,
            Map<Identifier, Double> affinities,
            Map<Identifier, Double> products
    ) {
        /**
         * Shared empty set used as the default for a missing output and for null reagents; its
         * isEmpty returns true.
         */
        public static final Reagents EMPTY = new Reagents(Map.of(), Map.of(), Map.of());

        public static final Codec<Reagents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE).optionalFieldOf("properties", Map.of()).forGetter(Reagents::properties),
                Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE).optionalFieldOf("affinities", Map.of()).forGetter(Reagents::affinities),
                Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE).optionalFieldOf("products", Map.of()).forGetter(Reagents::products)
        ).apply(instance, Reagents::new));

        /**
         * All three maps pass through MedicinalComposition.bounded, the same call the resolver
         * uses on its result maps.
         */
        public Reagents {
            properties = MedicinalComposition.bounded(properties);
            affinities = MedicinalComposition.bounded(affinities);
            products = MedicinalComposition.bounded(products);
        }

        /**
         * A set counts as empty only when all three maps are, so naming a single product is enough
         * to satisfy the reaction constructor's check.
         */
        public boolean isEmpty() {
            return properties.isEmpty() && affinities.isEmpty() && products.isEmpty();
        }
    }

    /**
     * Condition tying a reaction to path interactions.
     *
     * @param source source path consulted by the condition
     * @param target target path consulted by the condition
     * @param type required interaction classification
     */
    public record Relationship(Identifier source, Identifier target, PathInteractionType type) {
        /**
         * Decodes the interaction type by upper-casing the string before the enum lookup, so the
         * match ignores case. Encoding writes the name in lower case. An unknown name becomes a
         * DataResult error rather than an uncaught exception.
         */
        private static final Codec<PathInteractionType> TYPE_CODEC = Codec.STRING.comapFlatMap(
                value -> {
                    try {
                        return DataResult.success(PathInteractionType.valueOf(value.toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException exception) {
                        return DataResult.error(() -> "Unknown path interaction type: " + value);
                    }
                },
                type -> type.name().toLowerCase(Locale.ROOT)
        );

        public static final Codec<Relationship> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("source").forGetter(Relationship::source),
                Identifier.CODEC.fieldOf("target").forGetter(Relationship::target),
                TYPE_CODEC.fieldOf("type").forGetter(Relationship::type)
        ).apply(instance, Relationship::new));
    }

    /**
     * Non-finite deltas (NaN or infinity) become 0, and finite ones are clamped to -4..4. For
     * example, 7.5 becomes 4 while -0.3 is kept.
     */
    private static double boundSigned(double value) {
        return Double.isFinite(value) ? Mth.clamp(value, -4D, 4D) : 0D;
    }
}
