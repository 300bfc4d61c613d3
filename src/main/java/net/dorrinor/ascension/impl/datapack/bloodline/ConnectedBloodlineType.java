/*
 * Builds the codec that reads a connected bloodline from datapack data and writes it back. Nine
 * fields are decoded, and the three connection id lists are folded into one
 * ConnectionRequirements. The finished MapCodec is then passed through
 * ConnectionRequirements.requireAtLeastOne before it is returned. When encoding, the getters read
 * the connection lists back out of the bloodline's connections().
 */
package net.dorrinor.ascension.impl.datapack.bloodline;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.bloodline.ConnectedBloodline;
import net.dorrinor.ascension.impl.core.bloodline.SimpleBloodline;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;

/**
 * The bloodline type whose codec adds physique, technique and path connection lists to the fields
 * that the SimpleBloodline getters already cover.
 */
public class ConnectedBloodlineType extends BloodlineType {

  @SuppressWarnings("unchecked")
  @Override
  public MapCodec<? extends Bloodline<?>> codec() {
    // The field order in group must match the lambda's parameter order. name, description and
    // purity_handler are required. A missing paths or connection list decodes as an empty list, a
    // missing requirements as RequirementHolder.EMPTY, and a missing item_tooltip as an empty
    // Optional. paths (the unlocked paths) is kept separate from path_connection, which becomes
    // requiredPaths. The third ConnectionRequirements list is always empty here, so data with only
    // physique_connection set yields ConnectionRequirements(physiques, [], [], []).
    return ConnectionRequirements.requireAtLeastOne(RecordCodecBuilder.<ConnectedBloodline>mapCodec(
        instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("name")
                .forGetter(bloodline -> bloodline.getName(null)),
            ComponentSerialization.CODEC.fieldOf("description")
                .forGetter(bloodline -> bloodline.getDescription(null)),
            Identifier.CODEC.listOf().optionalFieldOf("paths", List.of())
                .forGetter(SimpleBloodline::unlockedPaths),
            ProgressActionHolder.PROGRESS_HOLDER_CODEC
                .fieldOf("purity_handler")
                .forGetter(SimpleBloodline::getHolder),
            AscensionItemTooltipDefinition.CODEC
                .optionalFieldOf("item_tooltip")
                .forGetter(SimpleBloodline::itemTooltip),
            RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY)
                .forGetter(SimpleBloodline::requirements),
            ConnectionRequirements.IDS
                .optionalFieldOf("physique_connection", List.of())
                .forGetter(bloodline -> bloodline.connections().physiques()),
            ConnectionRequirements.IDS
                .optionalFieldOf("technique_connection", List.of())
                .forGetter(bloodline -> bloodline.connections().techniques()),
            ConnectionRequirements.IDS
                .optionalFieldOf("path_connection", List.of())
                .forGetter(bloodline -> bloodline.connections().paths())
        ).apply(instance, (name, description, paths, purityHandler, tooltip, requirements,
            physiques, techniques, requiredPaths) -> new ConnectedBloodline(name, description, paths,
            purityHandler, tooltip, requirements,
            new ConnectionRequirements(physiques, techniques, List.of(), requiredPaths)))));
  }

}
