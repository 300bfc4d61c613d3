/*
 * Decodes one weighted starting realm for a rolled path.
 */
package net.dorrinor.ascension.configuration.mob_traits.traits.cultivation_traits;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A realm a rolled path may start at: the major realm, the inclusive range of its minor realm, and
 * the weight of this choice among the path's realms.
 */
public record PotentialRealmDefinition(int realm, int minMinorRealm, int maxMinorRealm, int weight) {
    /**
     * Only realm is required. For example, {"realm": 2} decodes to minor realm exactly 0 with
     * weight 1. The codec doesn't check that min is at most max, or that the weight is positive.
     */
    public static final Codec<PotentialRealmDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("realm").forGetter(PotentialRealmDefinition::realm),
            Codec.INT.optionalFieldOf("min_minor_realm", 0).forGetter(PotentialRealmDefinition::minMinorRealm),
            Codec.INT.optionalFieldOf("max_minor_realm", 0).forGetter(PotentialRealmDefinition::maxMinorRealm),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(PotentialRealmDefinition::weight)
    ).apply(instance, PotentialRealmDefinition::new));
}
