/*
 * Finds an item stack's qi capacity by reading its item-tier component and the tier-to-capacity
 * map attached to the item through a data map, then looking that tier up in the map.
 */
package net.dorrinor.ascension.configuration.item.qi_capacity;

import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.configuration.ConfigurationDataMaps;

public class TierCapacityHelper {
    public static long getCapacity(ItemStack itemStack) {
        return getCapacity(itemStack.get(AscensionComponents.ITEM_TIER), getTierCapacityDefinition(itemStack));
    }

    public static long getCapacity(String tier, TierCapacityDefinition tierDefinition) {
        // A tier missing from the map gives a capacity of zero rather than an error.
        return tierDefinition.capacity().getOrDefault(tier, 0L);
    }

    public static TierCapacityDefinition getTierCapacityDefinition(ItemStack itemStack) {
        return itemStack.getData(ConfigurationDataMaps.ITEM_TIER_QI_CAPACITY);
    }
}
