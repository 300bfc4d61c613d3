// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu (the game can't be had here): a chest's rows of slots over the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    /**
     * No size check runs here, unlike Minecraft, which throws when the container holds fewer than
     * rows times nine slots.
     */
    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        container.startOpen(inventory.player);
        for (int row = 0; row < rows; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 161));
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory) { return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, new SimpleContainer(27), 3); }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) { return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container, 3); }

    public Container getContainer() { return container; }

    public int getRowCount() { return containerRows; }

    @Override public boolean stillValid(Player player) { return container.stillValid(player); }

    /** Chest slots move to the player's inventory (from the end), the player's slots into the chest. */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem(), copy = stack.copy();
        int chestSlots = containerRows * 9;
        boolean moved = index < chestSlots ? moveItemStackTo(stack, chestSlots, slots.size(), true) : moveItemStackTo(stack, 0, chestSlots, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }

    /**
     * The parent menu's removed is not called here, unlike Minecraft, where that call gives the
     * stack held on the cursor back to the player.
     */
    @Override public void removed(Player player) { container.stopOpen(player); }
}
