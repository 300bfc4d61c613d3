/*
 * Supplies the map codec that decodes an evolution bloodline from datapack JSON into an
 * EvolutionBloodline. Encoding reads each field back through the bloodline's getters.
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
import net.dorrinor.ascension.impl.core.bloodline.EvolutionBloodline;
import net.dorrinor.ascension.impl.core.evolution.EvolutionRequirements;

/**
 * Datapack bloodline that evolves into another: the simple bloodline's fields plus a required
 * "evolution" block.
 */
public class EvolutionBloodlineType extends BloodlineType {

    @Override
    public MapCodec<? extends Bloodline<?>> codec() {
        // The fields are passed positionally to the EvolutionBloodline constructor, so their order
        // here must match its parameters. "name", "description", "purity_handler" and "evolution"
        // are required, while "paths", "item_tooltip" and "requirements" are optional. Name and
        // description are read back with a null argument when encoding.
        return RecordCodecBuilder.<EvolutionBloodline>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(bloodline -> bloodline.getName(null)),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(bloodline -> bloodline.getDescription(null)),
                Identifier.CODEC.listOf().optionalFieldOf("paths", List.of()).forGetter(EvolutionBloodline::unlockedPaths),
                ProgressActionHolder.PROGRESS_HOLDER_CODEC.fieldOf("purity_handler").forGetter(EvolutionBloodline::getHolder),
                AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(EvolutionBloodline::itemTooltip),
                RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(EvolutionBloodline::requirements),
                EvolutionRequirements.BLOODLINE_CODEC.fieldOf("evolution").forGetter(EvolutionBloodline::evolution)
        ).apply(instance, EvolutionBloodline::new));
    }
}
