/*
 * Holds the cultivation roll settings of a mob profile, decoded by CODEC, and hands them to
 * CultivationTraitDefinition.roll when a roll is asked for. EMPTY is the value MobConfiguration
 * uses when its "cultivation" field is absent.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitRoll;
import net.dorrinor.ascension.configuration.mob_traits.traits.CultivationTraitDefinition;

public record MobCultivationRules(
  List<CultivationTraitDefinition.WeightedPath> foundationPaths,

  List<CultivationTraitDefinition.WeightedPath> subpaths,

  CultivationTraitDefinition.RollRange subpathCount,

  List<CultivationTraitDefinition.SkillPool> skillPools
) {
  /**
   * All lists are empty and the subpath count range is 0 to 0, the same values CODEC gives for an
   * object with none of its fields.
   */
  public static final MobCultivationRules EMPTY = new MobCultivationRules(
    List.of(),
    List.of(),
    new CultivationTraitDefinition.RollRange(0, 0),
    List.of()
  );

  /**
   * The subpath_count default is built as a fresh RollRange(0, 0) with the same values as EMPTY's.
   */
  public static final Codec<MobCultivationRules> CODEC = RecordCodecBuilder.create(instance ->
    instance.group(
      CultivationTraitDefinition.WeightedPath.CODEC.listOf().optionalFieldOf("foundation_paths", List.of()).forGetter(MobCultivationRules::foundationPaths),
      CultivationTraitDefinition.WeightedPath.CODEC.listOf().optionalFieldOf("subpaths", List.of()).forGetter(MobCultivationRules::subpaths),
      CultivationTraitDefinition.RollRange.CODEC.optionalFieldOf(
        "subpath_count",
        new CultivationTraitDefinition.RollRange(0, 0)
      ).forGetter(MobCultivationRules::subpathCount),
      CultivationTraitDefinition.SkillPool.CODEC.listOf().optionalFieldOf("skill_pools", List.of()).forGetter(MobCultivationRules::skillPools)
    ).apply(instance, MobCultivationRules::new)
  );

  /**
   * Adds no logic of its own: passes the caller's random source and the four fields to the shared
   * roll and returns its MobTraitRoll.
   */
  public MobTraitRoll roll(RandomSource random) {
    return CultivationTraitDefinition.roll(random, this.foundationPaths, this.subpaths, this.subpathCount, this.skillPools);
  }
}
