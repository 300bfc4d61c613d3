/*
 * Supplies the map codec that reads and writes EvolutionPhysique entries from datapack data. The
 * first eight fields are the same as the connected physique's. A ninth field, evolution, is
 * decoded with EvolutionRequirements.PHYSIQUE_CODEC, and the nine values go straight into the
 * EvolutionPhysique constructor.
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
import net.dorrinor.ascension.impl.core.evolution.EvolutionRequirements;
import net.dorrinor.ascension.impl.core.physique.EvolutionPhysique;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

public class EvolutionPhysiqueType extends PhysiqueType {

    /**
     * Absent optional fields take these defaults: skills becomes an empty list, stats and
     * path_bonus become empty maps, item_tooltip becomes an empty Optional and requirements
     * becomes RequirementHolder.EMPTY.
     */
    @Override
    public MapCodec<? extends Physique<?>> codec() {
        // The name, description, paths and evolution fields are required, so an entry missing any
        // of them fails to decode. The constructor is passed by reference, so its parameter order
        // must match the group order exactly.
        return RecordCodecBuilder.<EvolutionPhysique>mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(EvolutionPhysique::name),
                ComponentSerialization.CODEC.fieldOf("description").forGetter(EvolutionPhysique::description),
                Identifier.CODEC.listOf().fieldOf("paths").forGetter(EvolutionPhysique::unlockedPaths),
                Identifier.CODEC.listOf().optionalFieldOf("skills", List.of()).forGetter(EvolutionPhysique::skills),
                ValueContainerCodecHelper.containersCodec(Codec.DOUBLE).optionalFieldOf("stats", Map.of()).forGetter(EvolutionPhysique::statModifiers),
                PathBonusHolder.MODIFIER_CODEC.optionalFieldOf("path_bonus", Map.of()).forGetter(EvolutionPhysique::pathBonusModifiers),
                AscensionItemTooltipDefinition.CODEC.optionalFieldOf("item_tooltip").forGetter(EvolutionPhysique::itemTooltip),
                RequirementHolder.CODEC.optionalFieldOf("requirements", RequirementHolder.EMPTY).forGetter(EvolutionPhysique::requirements),
                EvolutionRequirements.PHYSIQUE_CODEC.fieldOf("evolution").forGetter(EvolutionPhysique::evolution)
        ).apply(instance, EvolutionPhysique::new));
    }
}
