/*
 * Extends the shared technique behaviour with a set of connection requirements and reports its own
 * technique type. Every other constructor argument goes straight to SimpleTechnique. The
 * connections are fixed at construction and exposed through the Connected interface.
 */
package net.dorrinor.ascension.impl.core.technique;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionList;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.connection.Connected;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;
import net.dorrinor.ascension.impl.datapack.technique.AscensionTechniqueTypes;

public class ConnectedTechnique extends SimpleTechnique implements Connected {
    /**
     * Never null after construction; set once and not replaced.
     */
    private final ConnectionRequirements connections;

    public ConnectedTechnique(Component name, Component description, ProgressActionList onAddedActions,
                              List<TechniqueRealmStatBonus> realmStatGrowth,
                              Map<Identifier, TechniqueRealmStatRate> statsPerRealm,
                              List<Identifier> cultivationPaths, Optional<Integer> maxRealm, Optional<Integer> maxMinorRealm,
                              Optional<AscensionItemTooltipDefinition> itemTooltip,
                              RequirementHolder requirements, ConnectionRequirements connections) {
        super(name, description, onAddedActions, realmStatGrowth, statsPerRealm, cultivationPaths, maxRealm, maxMinorRealm, itemTooltip, requirements);
        // A null argument becomes ConnectionRequirements.EMPTY, so code calling connections()
        // never has to check for null.
        this.connections = connections == null ? ConnectionRequirements.EMPTY : connections;
    }

    @Override
    public ConnectionRequirements connections() {
        return connections;
    }

    @Override
    public TechniqueType getType() {
        return AscensionTechniqueTypes.CONNECTED_TECHNIQUE_TYPE.get();
    }
}
