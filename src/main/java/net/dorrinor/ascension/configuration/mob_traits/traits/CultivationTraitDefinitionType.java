/*
 * Mob trait type for cultivation traits; its codec maps data fields onto a
 * CultivationTraitDefinition, and the dispatch codec in MobTraitDefinitionType picks it by type
 * id.
 */
package net.dorrinor.ascension.configuration.mob_traits.traits;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.chat.ComponentSerialization;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinition;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinitionType;

public class CultivationTraitDefinitionType extends MobTraitDefinitionType {
    @Override
    public MapCodec<? extends MobTraitDefinition> codec() {
        // Only name is required. Missing foundation_paths, subpaths and skill_pools decode as
        // empty lists, and a missing subpath_count decodes as 0 to 0, so such a trait rolls no
        // subpaths. Nested path and skill weights default to 1 and realms to an empty list. A new
        // codec is built on each call.
        return RecordCodecBuilder.<CultivationTraitDefinition>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(CultivationTraitDefinition::name),
                CultivationTraitDefinition.WeightedPath.CODEC.listOf()
                        .optionalFieldOf("foundation_paths", List.of())
                        .forGetter(CultivationTraitDefinition::foundationPaths),
                CultivationTraitDefinition.WeightedPath.CODEC.listOf()
                        .optionalFieldOf("subpaths", List.of())
                        .forGetter(CultivationTraitDefinition::subpaths),
                CultivationTraitDefinition.RollRange.CODEC
                        .optionalFieldOf("subpath_count", new CultivationTraitDefinition.RollRange(0, 0))
                        .forGetter(CultivationTraitDefinition::subpathCount),
                CultivationTraitDefinition.SkillPool.CODEC.listOf()
                        .optionalFieldOf("skill_pools", List.of())
                        .forGetter(CultivationTraitDefinition::skillPools)
        ).apply(instance, CultivationTraitDefinition::new));
    }
}
