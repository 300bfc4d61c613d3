/*
 * Adds an evolution requirement to an otherwise ordinary bloodline. The other six arguments go
 * unchanged to the SimpleBloodline constructor, evolution() exposes the stored requirements
 * through the Evolving interface, and getType returns the evolution bloodline type from
 * AscensionBloodlineTypes.
 */
package net.dorrinor.ascension.impl.core.bloodline;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.evolution.EvolutionRequirements;
import net.dorrinor.ascension.impl.core.evolution.Evolving;
import net.dorrinor.ascension.impl.datapack.bloodline.AscensionBloodlineTypes;

/**
 * Bloodline with evolution requirements. Identical to
 * {@link SimpleBloodline} in everything but its {@code "evolution"} block.
 */
public class EvolutionBloodline extends SimpleBloodline implements Evolving {
    private final EvolutionRequirements evolution;

    public EvolutionBloodline(
            Component name, Component description,
            List<Identifier> entityTypeTags,
            ProgressActionHolder purityHandler, Optional<AscensionItemTooltipDefinition> itemTooltip,
            RequirementHolder checks,
            EvolutionRequirements evolution) {
        super(name, description, entityTypeTags, purityHandler, itemTooltip, checks);

        // Stored as given with no null substitution, unlike ConnectedBloodline, so evolution()
        // returns whatever the caller passed, including null.
        this.evolution = evolution;
    }

    @Override
    public EvolutionRequirements evolution() {
        return this.evolution;
    }

    @Override
    public BloodlineType getType() {
        // Looks up the registered type through get() on each call rather than keeping it in a
        // field.
        return AscensionBloodlineTypes.EVOLUTION_BLOODLINE_TYPE.get();
    }
}
