/*
 * Holds two shared identifiers in the "ascension" namespace, naming damage and resistance
 * categories.
 */
package net.dorrinor.ascension.util;

import net.minecraft.resources.Identifier;

public class AscensionDamageUtil {
    public static final Identifier DAMAGE_CATEGORY = Identifier.fromNamespaceAndPath("ascension", "damage");
    public static final Identifier RESISTANCE_CATEGORY = Identifier.fromNamespaceAndPath("ascension", "resistance");

}
