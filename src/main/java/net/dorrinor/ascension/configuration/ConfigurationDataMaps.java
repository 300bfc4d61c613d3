/*
 * Declares two NeoForge data map types and registers them when RegisterDataMapTypesEvent reaches
 * the subscriber. A data map attaches a value from JSON to entries of an existing registry. Here
 * each path may carry a list of PathInteraction.Entry, and each item may carry a
 * TierCapacityDefinition.
 */
package net.dorrinor.ascension.configuration;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.path.interaction.PathInteraction;
import net.dorrinor.ascension.configuration.item.qi_capacity.TierCapacityDefinition;

/**
 * The mod's data maps: path interactions on paths ({@code data/<ns>/data_maps/ascension/path/path_interactions.json})
 * and the qi capacity of each item tier on items ({@code data/<ns>/data_maps/item/item_tier_qi_capacity.json}).
 */
@EventBusSubscriber(modid = "ascension")
public final class ConfigurationDataMaps {

    /**
     * Keyed by the path registry's key, so JSON entries name paths by id, and LIST_CODEC decodes
     * the whole list for one path.
     */
    public static final DataMapType<Path<?>, List<PathInteraction.Entry>> PATH_INTERACTIONS = DataMapType.builder(
            AscensionCraft.prefix("path_interactions"), CoreRegistries.PATH_REGISTRY.key(), PathInteraction.Entry.LIST_CODEC).build();

    /**
     * This is the definition in which an item's ITEM_TIER string is looked up.
     */
    public static final DataMapType<Item, TierCapacityDefinition> ITEM_TIER_QI_CAPACITY = DataMapType.builder(
            AscensionCraft.prefix("item_tier_qi_capacity"), Registries.ITEM, TierCapacityDefinition.CODEC).build();

    private ConfigurationDataMaps() {}

    @SubscribeEvent
    public static void register(RegisterDataMapTypesEvent event) {
        // A type missing from this handler is never loaded from data packs, so both must stay
        // registered here.
        event.register(PATH_INTERACTIONS);
        event.register(ITEM_TIER_QI_CAPACITY);
    }
}
