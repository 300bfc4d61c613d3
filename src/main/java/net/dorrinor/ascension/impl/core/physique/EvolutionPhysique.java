/*
 * A simple physique that carries evolution requirements; it reports the evolution physique type.
 */
package net.dorrinor.ascension.impl.core.physique;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonus;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.physique.PhysiqueType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.evolution.EvolutionRequirements;
import net.dorrinor.ascension.impl.core.evolution.Evolving;
import net.dorrinor.ascension.impl.datapack.physique.AscensionPhysiqueTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

/**
 * Physique that evolves into another through a catalyst or an absorbed catalyst.
 */
public record EvolutionPhysique(
        Component name,
        Component description,
        List<Identifier> unlockedPaths,
        List<Identifier> skills,
        Map<Identifier, ModifierHolder<Double>> statModifiers,
        Map<PathBonus, ModifierHolder<Double>> pathBonusModifiers,
        Optional<AscensionItemTooltipDefinition> itemTooltip,
        RequirementHolder requirements,
        EvolutionRequirements evolution
) implements SimplePhysique, Evolving {

    /**
     * Only itemTooltip and requirements get empty defaults in place of null; evolution is stored
     * exactly as passed.
     */
    public EvolutionPhysique {
        itemTooltip = itemTooltip == null ? Optional.empty() : itemTooltip;
        requirements = requirements == null ? RequirementHolder.EMPTY : requirements;
    }

    @Override
    public PhysiqueType getType() {
        return AscensionPhysiqueTypes.EVOLUTION_PHYSIQUE_TYPE.get();
    }
}
