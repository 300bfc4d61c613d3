// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (the game can't be had here): the player's own menu, open whenever no other is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) addSlot(new Slot(inventory, i, 0, 0));
    }

    @Override public boolean stillValid(Player player) { return player == owner; }

    /**
     * Shift-click moves nothing in this stub, unlike Minecraft, which moves the stack between
     * inventory sections.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
