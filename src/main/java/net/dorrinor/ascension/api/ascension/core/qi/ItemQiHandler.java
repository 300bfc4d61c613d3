package net.dorrinor.ascension.api.ascension.core.qi;

import net.minecraft.world.item.ItemStack;

/// [QiHandler] for items.
public interface ItemQiHandler extends QiHandler {

    /// Tries to consume qi and split off the remaining stack.
    ///
    /// @return The stack split off by the operation.
    ItemStack tryConsumeAndSplit(int qi);

    /// Attempts to add qi to the qi handler.
    ///
    /// @return The stack split off by the operation.
    ItemStack insertQiAndSplit(int qi);

    /**
     * Item version of QiHandler.extractQi. It returns the stack split off by the operation instead
     * of the removed amount.
     */
    ItemStack extractQiAndSplit(int qi);

}
