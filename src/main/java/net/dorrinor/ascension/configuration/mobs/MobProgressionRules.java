/*
 * Bundles the numeric progression tuning of a mob profile and decodes it from JSON, with each
 * field falling back to the matching value in DEFAULT. The record only stores these values and
 * copies the rarity map; nothing here applies them.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

public record MobProgressionRules(
  double rateMultiplier,
  double potentialMultiplier,
  double qiSensitivity,
  double affinitySensitivity,
  double foundationWeight,
  double subpathWeight,
  double maxGainPerUpdate,
  int maxMajorRealm,
  Map<String, Double> rarityMultipliers
) {
  public static final MobProgressionRules DEFAULT = new MobProgressionRules(
    1.0,
    1.0,
    1.0,
    0.25,
    1.0,
    0.30,
    100000.0,
    -1,
    Map.of(
      "normal",
      1.0,
      "elite",
      1.25,
      "ancient",
      1.60
    )
  );

  /**
   * Each field defaults on its own, so {"rate_multiplier": 2.0} yields DEFAULT's values with only
   * rateMultiplier changed to 2.0. A supplied rarity_multipliers map replaces the default map
   * whole rather than merging, so keys it omits, such as "elite", are absent.
   */
  public static final Codec<MobProgressionRules> CODEC = RecordCodecBuilder.create(instance -> instance.group(
    Codec.DOUBLE.optionalFieldOf("rate_multiplier", DEFAULT.rateMultiplier()).forGetter(MobProgressionRules::rateMultiplier),
    Codec.DOUBLE.optionalFieldOf("potential_multiplier", DEFAULT.potentialMultiplier()).forGetter(MobProgressionRules::potentialMultiplier),
    Codec.DOUBLE.optionalFieldOf("qi_sensitivity", DEFAULT.qiSensitivity()).forGetter(MobProgressionRules::qiSensitivity),
    Codec.DOUBLE.optionalFieldOf("affinity_sensitivity", DEFAULT.affinitySensitivity()).forGetter(MobProgressionRules::affinitySensitivity),
    Codec.DOUBLE.optionalFieldOf("foundation_weight", DEFAULT.foundationWeight()).forGetter(MobProgressionRules::foundationWeight),
    Codec.DOUBLE.optionalFieldOf("subpath_weight", DEFAULT.subpathWeight()).forGetter(MobProgressionRules::subpathWeight),
    Codec.DOUBLE.optionalFieldOf("max_gain_per_update", DEFAULT.maxGainPerUpdate()).forGetter(MobProgressionRules::maxGainPerUpdate),
    Codec.INT.optionalFieldOf("max_major_realm", DEFAULT.maxMajorRealm()).forGetter(MobProgressionRules::maxMajorRealm),
    Codec.unboundedMap(Codec.STRING, Codec.DOUBLE)
      .optionalFieldOf("rarity_multipliers", DEFAULT.rarityMultipliers()).forGetter(MobProgressionRules::rarityMultipliers)
  ).apply(instance, MobProgressionRules::new));

  /**
   * Map.copyOf makes the map immutable for records built by the codec and directly alike, and
   * throws NullPointerException on a null map, key or value.
   */
  public MobProgressionRules {
    rarityMultipliers = Map.copyOf(rarityMultipliers);
  }
}
