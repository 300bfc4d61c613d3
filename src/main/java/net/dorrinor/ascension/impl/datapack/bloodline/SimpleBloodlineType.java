/*
 * Supplies the datapack codec that turns a bloodline JSON object into a SimpleBloodline and back.
 * The six fields are read in a fixed order and passed by position to the SimpleBloodline
 * constructor, so the order of the group must match that constructor's parameters. Optional fields
 * fall back to an empty path list, no tooltip, or RequirementHolder.EMPTY.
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
import net.dorrinor.ascension.impl.core.bloodline.SimpleBloodline;

/**
 * Datapack bloodline with no connections or evolution: "name", "description" and
 * "purity_handler" are required.
 */
public class SimpleBloodlineType extends BloodlineType {

    @Override
    public MapCodec<? extends Bloodline<?>> codec() {
        // A new codec is built on every call. When encoding, the name and description getters are
        // called with null as their argument, and "paths" reads as an empty list when it is
        // absent.
        return RecordCodecBuilder.<SimpleBloodline>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(bloodline -> bloodline.getName(null)),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(bloodline -> bloodline.getDescription(null)),
                Identifier.CODEC.listOf().optionalFieldOf("paths", List.of()).forGetter(SimpleBloodline::unlockedPaths),
                ProgressActionHolder.PROGRESS_HOLDER_CODEC.fieldOf("purity_handler").forGetter(SimpleBloodline::getHolder),
                AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(SimpleBloodline::itemTooltip),
                RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(SimpleBloodline::requirements)
        ).apply(instance, SimpleBloodline::new));
    }
}
