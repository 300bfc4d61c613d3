/*
 * Datapack data holding a list of text components, decoded through CODEC.
 */
package net.dorrinor.ascension.api.tooltip;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * The tooltip lines a datapack definition gives the item that carries its id (a technique manual,
 * a bloodline or physique essence, a golden core).
 */
public record AscensionItemTooltipDefinition(List<Component> lines) {
    /**
     * The lines field is optional and defaults to an empty list, so a definition that leaves it
     * out decodes to no tooltip lines instead of failing.
     */
    public static final Codec<AscensionItemTooltipDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.listOf().optionalFieldOf("lines", List.of()).forGetter(AscensionItemTooltipDefinition::lines)
    ).apply(instance, AscensionItemTooltipDefinition::new));
}
