/*
 * Builds the codec that reads a simple golden core from datapack data and writes it back. Each of
 * nine fields is paired with a SimpleGoldenCore getter for encoding, and the decoded values are
 * passed in order to the SimpleGoldenCore constructor. Only name and description are required, and
 * every other field falls back to an empty default. Unlike the bloodline codec, this one applies
 * no extra wrapping check.
 */
package net.dorrinor.ascension.impl.datapack.golden_core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCore;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionList;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.golden_core.GoldenCoreType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.golden_core.SimpleGoldenCore;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

public class SimpleGoldenCoreType extends GoldenCoreType {

  @SuppressWarnings("unchecked")
  @Override
  public MapCodec<? extends GoldenCore<?>> codec() {
    // Because the constructor reference takes the values in group order, a new field must go here
    // at the position of its constructor parameter. A missing skills decodes as an empty list, and
    // missing stats or path_bonus as empty maps. on_added falls back to ProgressActionList.EMPTY,
    // realm_actions to SimpleGoldenCore.EMPTY_REALM_ACTIONS, requirements to
    // RequirementHolder.EMPTY, and item_tooltip to an empty Optional. stats is read through
    // ValueContainerCodecHelper.containersCodec over doubles.
    return RecordCodecBuilder.<SimpleGoldenCore>mapCodec(instance ->
        instance.group(
            ComponentSerialization.CODEC.fieldOf("name")
                .forGetter(SimpleGoldenCore::name),
            ComponentSerialization.CODEC
                .fieldOf("description")
                .forGetter(SimpleGoldenCore::description),
            Identifier.CODEC.listOf().optionalFieldOf("skills", List.of())
                .forGetter(SimpleGoldenCore::skills),
            ValueContainerCodecHelper.containersCodec(Codec.DOUBLE)
                .optionalFieldOf("stats", Map.of())
                .forGetter(SimpleGoldenCore::statModifiers),
            PathBonusHolder.MODIFIER_CODEC.optionalFieldOf("path_bonus", Map.of())
                .forGetter(SimpleGoldenCore::pathBonusModifiers),
            ProgressActionList.CODEC.optionalFieldOf("on_added", ProgressActionList.EMPTY)
                .forGetter(SimpleGoldenCore::onAddedActions),
            ProgressActionHolder.PROGRESS_HOLDER_CODEC.optionalFieldOf("realm_actions", SimpleGoldenCore.EMPTY_REALM_ACTIONS)
                .forGetter(SimpleGoldenCore::realmActions),
            AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip")
                .forGetter(SimpleGoldenCore::itemTooltip),
            RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY)
                .forGetter(SimpleGoldenCore::requirements)
        ).apply(instance, SimpleGoldenCore::new));
  }
}
