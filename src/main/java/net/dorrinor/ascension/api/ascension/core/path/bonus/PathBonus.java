package net.dorrinor.ascension.api.ascension.core.path.bonus;

import net.minecraft.resources.Identifier;

/**
 * A bonus of a category (affinity, damage, resistance...) on one path.
 */
public record PathBonus(Identifier category, Identifier path) {
}
