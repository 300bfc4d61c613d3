/*
 * Supplies the datapack codec for a SimpleTechnique. Name and description are required; the
 * optional fields are actions run when the technique is added, per-realm stat growth and rates,
 * cultivation paths, realm caps, an item tooltip and requirements. The ten fields are passed by
 * position to SimpleTechnique's constructor. A fresh codec is built on each codec() call, while
 * the path-list codec is shared.
 */
package net.dorrinor.ascension.impl.datapack.technique;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionList;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.technique.SimpleTechnique;
import net.dorrinor.ascension.impl.core.technique.TechniqueRealmStatBonus;
import net.dorrinor.ascension.impl.core.technique.TechniqueRealmStatRate;

/**
 * The common technique fields, without connections. Only "name" and "description" are required.
 */
public class SimpleTechniqueType extends TechniqueType {
    /** One id or a list of them, as in the connected type. */
    private static final Codec<List<Identifier>> CULTIVATION_PATHS = Codec.either(Identifier.CODEC, Identifier.CODEC.listOf())
            .xmap(value -> value.map(List::of, List::copyOf),
                    paths -> paths.size() == 1 ? Either.left(paths.getFirst()) : Either.right(paths));

    @Override
    public MapCodec<? extends Technique<?>> codec() {
        // "path" accepts a bare id or an array. "path": "a:b" decodes to a one-element list and
        // ["a:b", "c:d"] to a two-element list. When encoding, a one-element list is written as a
        // bare id and any other size as an array, and an omitted "path" gives an empty list.
        // Decoding fails when "max_realm" or "max_minor_realm" lies outside 0 to 1000 inclusive,
        // and each is an empty Optional when absent.
        return RecordCodecBuilder.<SimpleTechnique>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(technique -> technique.getName(null)),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(technique -> technique.getDescription(null)),
                ProgressActionList.CODEC.optionalFieldOf("on_added", ProgressActionList.EMPTY).forGetter(SimpleTechnique::getOnAddedActions),
                TechniqueRealmStatBonus.CODEC.listOf().optionalFieldOf("realm_stat_growth", List.of()).forGetter(SimpleTechnique::getRealmStatGrowth),
                Codec.unboundedMap(Identifier.CODEC, TechniqueRealmStatRate.CODEC).optionalFieldOf("stats_per_realm", Map.of()).forGetter(SimpleTechnique::getStatsPerRealm),
                CULTIVATION_PATHS.optionalFieldOf("path", List.of()).forGetter(SimpleTechnique::getCultivationPaths),
                Codec.intRange(0, 1000).optionalFieldOf("max_realm").forGetter(SimpleTechnique::getMaxRealm),
                Codec.intRange(0, 1000).optionalFieldOf("max_minor_realm").forGetter(SimpleTechnique::getMaxMinorRealm),
                AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(Technique::itemTooltip),
                RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(Technique::requirements)
        ).apply(instance, SimpleTechnique::new));
    }
}
