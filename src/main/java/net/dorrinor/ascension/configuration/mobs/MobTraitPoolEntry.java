/*
 * Describes one weighted choice in a trait pool: an id, a base weight, optional conditions that
 * adjust that weight for a given mob, the traits it grants, and optional cultivation rules. The
 * codec requires only id and base_weight.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Mob;
import net.dorrinor.ascension.configuration.mobs.condition.WeightedCondition;

public record MobTraitPoolEntry(String id,
                                int baseWeight,
                                List<WeightedCondition> conditions,
                                List<PotentialTrait> traits,
                                Optional<MobCultivationRules> cultivation) {
    public static final Codec<MobTraitPoolEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(MobTraitPoolEntry::id),
            Codec.INT.fieldOf("base_weight").forGetter(MobTraitPoolEntry::baseWeight),
            WeightedCondition.CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(MobTraitPoolEntry::conditions),
            PotentialTrait.CODEC.listOf().optionalFieldOf("traits", List.of()).forGetter(MobTraitPoolEntry::traits),
            MobCultivationRules.CODEC.optionalFieldOf("cultivation").forGetter(MobTraitPoolEntry::cultivation)
    ).apply(instance, MobTraitPoolEntry::new));

    /**
     * Adds the weight of each condition that passes for this mob to the base weight, summing in a
     * long so large int weights cannot overflow, then floors the result at zero. Example: base 10
     * with passing conditions of +5 and -20 gives -5, which returns 0.
     */
    public long getWeight(Mob mob) {
        long weight = this.baseWeight;
        for (WeightedCondition condition : conditions) {
            if (condition.condition().test(mob)) weight += condition.weight();
        }
        return Math.max(0, weight);
    }
}
