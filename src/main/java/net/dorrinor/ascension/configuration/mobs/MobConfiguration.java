/*
 * Describes one mob profile as a record decoded from JSON through CODEC: trait lists, trait pools,
 * cultivation rules, per-identifier stat biases and progression rules. MobFallbackConfigurations
 * holds three of these, one each for passive, hostile and boss mobs.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record MobConfiguration(
  List<PotentialTrait> traits,

  List<MobTraitPool> pools,

  MobCultivationRules cultivation,
  Map<Identifier, Double> statBiases,
  MobProgressionRules progression
) {
  /**
   * Every field is optional, so an empty object {} decodes to empty lists and map,
   * MobCultivationRules.EMPTY and MobProgressionRules.DEFAULT.
   */
  public static final Codec<MobConfiguration> CODEC = RecordCodecBuilder.create(instance ->
    instance.group(
      PotentialTrait.CODEC.listOf().optionalFieldOf("traits", List.of()).forGetter(MobConfiguration::traits),
      MobTraitPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(MobConfiguration::pools),
      MobCultivationRules.CODEC.optionalFieldOf(
        "cultivation",
        MobCultivationRules.EMPTY
      ).forGetter(MobConfiguration::cultivation),
      Codec.unboundedMap(Identifier.CODEC, Codec.DOUBLE)
        .optionalFieldOf("stat_biases", Map.of()).forGetter(MobConfiguration::statBiases),
      MobProgressionRules.CODEC.optionalFieldOf(
        "progression",
        MobProgressionRules.DEFAULT
      ).forGetter(MobConfiguration::progression)
    ).apply(instance, MobConfiguration::new)
  );
}
