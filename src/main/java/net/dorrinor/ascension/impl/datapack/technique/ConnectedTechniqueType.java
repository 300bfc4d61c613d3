/*
 * Defines the datapack codec for techniques that depend on connections. It decodes the usual
 * technique fields, plus physique, bloodline and path connection lists, into a ConnectedTechnique,
 * and wraps the codec with ConnectionRequirements.requireAtLeastOne. The small path codec lets the
 * "path" field be written as either a single id or a list.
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
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;
import net.dorrinor.ascension.impl.core.technique.ConnectedTechnique;
import net.dorrinor.ascension.impl.core.technique.SimpleTechnique;
import net.dorrinor.ascension.impl.core.technique.TechniqueRealmStatBonus;
import net.dorrinor.ascension.impl.core.technique.TechniqueRealmStatRate;

public class ConnectedTechniqueType extends TechniqueType {
    /**
     * "path" accepts either a bare identifier or an array. For example, "a:b" decodes to a
     * one-element list, and an array is copied with List.copyOf. On encode, a list of exactly one
     * id is written back as a bare identifier, and any other size, including empty, is written as
     * an array.
     */
    private static final Codec<List<Identifier>> CULTIVATION_PATHS = Codec.either(Identifier.CODEC, Identifier.CODEC.listOf())
            .xmap(value -> value.map(List::of, List::copyOf),
                    paths -> paths.size() == 1 ? Either.left(paths.getFirst()) : Either.right(paths));

    @Override
    public MapCodec<? extends Technique<?>> codec() {
        // Encoding reads the name and description through getName(null) and getDescription(null).
        // Optional fields fall back to empty lists, an empty map, ProgressActionList.EMPTY or
        // RequirementHolder.EMPTY. max_realm and max_minor_realm are optional and must lie in 0 to
        // 1000 inclusive, so a value of 1001 fails to decode. The three connection lists go into
        // ConnectionRequirements with List.of() in the second slot, which no field of this codec
        // reads or writes.
        return ConnectionRequirements.requireAtLeastOne(RecordCodecBuilder.<ConnectedTechnique>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(technique -> technique.getName(null)),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(technique -> technique.getDescription(null)),
                ProgressActionList.CODEC.optionalFieldOf("on_added",
                                ProgressActionList.EMPTY).forGetter(SimpleTechnique::getOnAddedActions),
                TechniqueRealmStatBonus.CODEC.listOf().optionalFieldOf("realm_stat_growth",
                                List.of()).forGetter(SimpleTechnique::getRealmStatGrowth),
                Codec.unboundedMap(Identifier.CODEC, TechniqueRealmStatRate.CODEC).optionalFieldOf("stats_per_realm",
                                Map.of()).forGetter(SimpleTechnique::getStatsPerRealm),
                CULTIVATION_PATHS.optionalFieldOf("path",
                                List.of()).forGetter(SimpleTechnique::getCultivationPaths),
                Codec.intRange(0, 1000).optionalFieldOf("max_realm").forGetter(SimpleTechnique::getMaxRealm),
                Codec.intRange(0, 1000).optionalFieldOf("max_minor_realm").forGetter(SimpleTechnique::getMaxMinorRealm),

                AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(Technique::itemTooltip),
                RequirementHolder.CODEC.optionalFieldOf("requirements",
                        RequirementHolder.EMPTY).forGetter(Technique::requirements),
                // Connections
                ConnectionRequirements.IDS.optionalFieldOf("physique_connection", List.of())
                        .forGetter(technique -> technique.connections().physiques()),
                ConnectionRequirements.IDS.optionalFieldOf("bloodline_connection", List.of())
                        .forGetter(technique -> technique.connections().bloodlines()),
                ConnectionRequirements.IDS.optionalFieldOf("path_connection", List.of())
                        .forGetter(technique -> technique.connections().paths())
        ).apply(instance, (name, description, actions, growth, perRealm, paths, maxRealm, maxMinor,
                           tooltip, requirements, physiques, bloodlines, requiredPaths) ->
                new ConnectedTechnique(name, description, actions, growth, perRealm, paths, maxRealm, maxMinor,
                        tooltip, requirements,
                        new ConnectionRequirements(physiques, List.of(), bloodlines, requiredPaths)))));
    }
}
