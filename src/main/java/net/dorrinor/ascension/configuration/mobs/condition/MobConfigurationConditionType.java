/*
 * Builds the polymorphic condition codec. It reads a registered type name, then decodes the
 * remaining fields with that type's MapCodec; encoding goes the other way through getType.
 */
package net.dorrinor.ascension.configuration.mobs.condition;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.dorrinor.ascension.configuration.ConfigurationRegistries;

public abstract class MobConfigurationConditionType {
	public static Codec<MobConfigurationCondition> MOB_CONFIGURATION_CONDITION_CODEC = ConfigurationRegistries.MOB_CONFIGURATION_CONDITION_TYPES
			.byNameCodec()
			.dispatch(MobConfigurationCondition::getType, MobConfigurationConditionType::codec);

	public abstract MapCodec<? extends MobConfigurationCondition> codec();
}
