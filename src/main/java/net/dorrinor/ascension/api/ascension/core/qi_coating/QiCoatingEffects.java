/*
 * Holds identifier constants for qi coating effects, each built with AscensionCraft.prefix, to be
 * matched against a definition's effects through QiCoating.hasEffect.
 */
package net.dorrinor.ascension.api.ascension.core.qi_coating;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;

/// Identifiers of qi coating effects.
public final class QiCoatingEffects {

    private QiCoatingEffects() {
    }

    public static final Identifier LIGHTNING_STEP = AscensionCraft.prefix("lightning_step");

    public static final Identifier WIND_RINGS = AscensionCraft.prefix("wind_rings");
}
