/*
 * Supplies the map codec that reads and writes ConnectedPhysique entries from datapack data.
 * Eleven named fields are decoded in group order and handed to a lambda that builds the physique.
 * That lambda folds the three connection lists into one ConnectionRequirements value. The finished
 * record codec is then wrapped by ConnectionRequirements.requireAtLeastOne before it is returned.
 */
package net.dorrinor.ascension.impl.datapack.physique;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;
import net.dorrinor.ascension.api.ascension.core.physique.Physique;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.datapack.physique.PhysiqueType;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.connection.ConnectionRequirements;
import net.dorrinor.ascension.impl.core.physique.ConnectedPhysique;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

public class ConnectedPhysiqueType extends PhysiqueType {

    /**
     * Only name, description and paths are required. A missing skills or connection field decodes
     * as an empty list, and a missing stats or path_bonus field decodes as an empty map. A missing
     * requirements field falls back to RequirementHolder.EMPTY, and a missing item_tooltip yields
     * an empty Optional.
     */
    @Override
    public MapCodec<? extends Physique<?>> codec() {
        // The lambda parameters must keep the same order as the group entries. No field feeds the
        // first ConstructionRequirements argument, so it is always List.of(), and encoding writes
        // only the technique, bloodline and path connection lists. The paths field fills
        // unlockedPaths, while path_connection fills connections().paths().
        return ConnectionRequirements.requireAtLeastOne(RecordCodecBuilder.<ConnectedPhysique>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(ConnectedPhysique::name),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(ConnectedPhysique::description),
                Identifier.CODEC.listOf().fieldOf("paths").forGetter(ConnectedPhysique::unlockedPaths),
                Identifier.CODEC.listOf().optionalFieldOf("skills", List.of()).forGetter(ConnectedPhysique::skills),
                ValueContainerCodecHelper.containersCodec(Codec.DOUBLE).optionalFieldOf("stats", Map.of()).forGetter(ConnectedPhysique::statModifiers),
                PathBonusHolder.MODIFIER_CODEC.optionalFieldOf("path_bonus", Map.of()).forGetter(ConnectedPhysique::pathBonusModifiers),
                AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(ConnectedPhysique::itemTooltip),
                RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(ConnectedPhysique::requirements),
                ConnectionRequirements.IDS.optionalFieldOf("technique_connection", List.of()).forGetter(physique -> physique.connections().techniques()),
                ConnectionRequirements.IDS.optionalFieldOf("bloodline_connection", List.of()).forGetter(physique -> physique.connections().bloodlines()),
                ConnectionRequirements.IDS.optionalFieldOf("path_connection", List.of()).forGetter(physique -> physique.connections().paths())
        ).apply(instance, (name, description, paths, skills, stats, pathBonus, tooltip, requirements, techniques, bloodlines, requiredPaths) ->
                new ConnectedPhysique(name, description, paths, skills, stats, pathBonus, tooltip, requirements, new ConnectionRequirements(List.of(), techniques, bloodlines, requiredPaths)))));
    }
}
