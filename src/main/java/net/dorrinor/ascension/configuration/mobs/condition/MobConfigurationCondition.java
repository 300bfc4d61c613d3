/*
 * Predicate on a mob that also reports its serializer type.
 */
package net.dorrinor.ascension.configuration.mobs.condition;

import net.minecraft.world.entity.Mob;

public interface MobConfigurationCondition {
	MobConfigurationConditionType getType();

	boolean test(Mob mob);
}
