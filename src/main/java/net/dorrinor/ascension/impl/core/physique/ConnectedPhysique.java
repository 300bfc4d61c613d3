/*
 * A simple physique whose extra part is a set of connection requirements; it reports the connected
 * physique type.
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
import net.dorrinor.ascension.impl.core.connection.Connected;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;
import net.dorrinor.ascension.impl.datapack.physique.AscensionPhysiqueTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

/**
 * Physique that needs one of its listed techniques, bloodlines or paths to be held.
 */
public record ConnectedPhysique(
        Component name,
        Component description,
        List<Identifier> unlockedPaths,
        List<Identifier> skills,
        Map<Identifier, ModifierHolder<Double>> statModifiers,
        Map<PathBonus, ModifierHolder<Double>> pathBonusModifiers,
        Optional<AscensionItemTooltipDefinition> itemTooltip,
        RequirementHolder requirements,
        ConnectionRequirements connections
) implements SimplePhysique, Connected {

    /**
     * Null optional parts are replaced with empty values, so itemTooltip, requirements and
     * connections can be read without null checks when a codec or caller leaves them out.
     */
    public ConnectedPhysique {
        itemTooltip = itemTooltip == null ? Optional.empty() : itemTooltip;
        requirements = requirements == null ? RequirementHolder.EMPTY : requirements;
        connections = connections == null ? ConnectionRequirements.EMPTY : connections;
    }

    @Override
    public PhysiqueType getType() {
        return AscensionPhysiqueTypes.CONNECTED_PHYSIQUE_TYPE.get();
    }
}
