/*
 * Adds a connections requirement to an otherwise ordinary bloodline. Every other argument goes
 * unchanged to the SimpleBloodline constructor, connections() exposes the stored requirement
 * through the Connected interface, and getType returns the connected bloodline type from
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
import net.dorrinor.ascension.impl.core.connection.Connected;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;
import net.dorrinor.ascension.impl.datapack.bloodline.AscensionBloodlineTypes;

/**
 * Bloodline with connection requirements. Identical to {@link SimpleBloodline} in everything
 * but the {@code "connections"} block.
 */
public class ConnectedBloodline extends SimpleBloodline implements Connected {
    /**
     * Set once in the constructor; the record itself copies its four lists, so this requirement
     * cannot change afterwards.
     */
    private final ConnectionRequirements connections;

    public ConnectedBloodline(
            Component name, Component description,
            List<Identifier> entityTypeTags,
            ProgressActionHolder purityHandler, Optional<AscensionItemTooltipDefinition> itemTooltip,
            RequirementHolder checks,
            ConnectionRequirements connections) {
        super(name, description, entityTypeTags, purityHandler, itemTooltip, checks);

        // A null argument becomes ConnectionRequirements.EMPTY, so connections() never returns
        // null and callers can call isEmpty() or isMet() on it directly; an empty requirement is
        // always met.
        this.connections = connections == null ? ConnectionRequirements.EMPTY : connections;
    }

    @Override
    public ConnectionRequirements connections() {
        return this.connections;
    }

    @Override
    public BloodlineType getType() {
        return AscensionBloodlineTypes.CONNECTED_BLOODLINE_TYPE.get();
    }
}
