/*
 * The container menu for a jade bottle held in a hand. A one-slot SimpleContainer mirrors the
 * bottle's CONTAINER component: it is loaded from the component at construction and written back
 * from setChanged, so every change to the pill slot updates the item stack. Slot 0 is the
 * PillSlot, slots 1–27 are the main inventory and slots 28–36 are the hotbar, and quickMoveStack
 * relies on that order. On the client the hand comes from the network buffer, on the server it is
 * passed in directly, and stillValid closes the menu once that exact stack leaves both hands.
 */
package net.dorrinor.ascension.common.gui.menus.jade_bottle;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.dorrinor.ascension.common.gui.menus.AscMenuTypes;
import net.dorrinor.ascension.common.item.ModItems;

import org.jspecify.annotations.Nullable;

/**
 * The jade bottle held in a hand, opened: one pill slot over the bottle's contents
 * (DataComponents.CONTAINER), written back to the bottle on every change.
 */
public class JadeBottleMenu extends AbstractContainerMenu {
    /**
     * Everything below that works by index treats indices under SLOTS as bottle slots.
     */
    public static final int SLOTS = 1;
    /**
     * The live stack taken from the hand, not a copy, so component writes change the held item.
     */
    private final ItemStack bottle;
    private final SimpleContainer pills;

    public JadeBottleMenu(int id, Inventory playerInventory, @Nullable RegistryFriendlyByteBuf buf) {
        // The client-side constructor for the menu type; when there is no buffer it falls back to
        // the main hand.
        this(id, playerInventory, buf == null ? InteractionHand.MAIN_HAND : buf.readEnum(InteractionHand.class));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public JadeBottleMenu(int id, Inventory playerInventory, InteractionHand hand) {
        super((MenuType) AscMenuTypes.JADE_BOTTLE.get(), id);
        this.bottle = playerInventory.player.getItemInHand(hand);
        this.pills = new SimpleContainer(SLOTS) {
            @Override public void setChanged() {
                super.setChanged();
                // Writes only while the referenced stack is still a jade bottle, so the contents
                // component never lands on any other item.
                if (bottle.is(ModItems.JADE_BOTTLE.get())) bottle.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(getItems()));
            }
        };
        ItemContainerContents contents = bottle.get(DataComponents.CONTAINER);
        if (contents != null) {
            int slot = 0;
            // Copies are loaded so that the container does not share stacks with the component;
            // any stored stacks beyond SLOTS are skipped.
            for (ItemStack stack : contents.allItemsCopyStream().toList()) {
                if (slot >= SLOTS) break;
                pills.setItem(slot++, stack);
            }
        }
        addSlot(new PillSlot(pills, 0, 80, 35, playerInventory.player.level()));
        // Inventory indices 9–35 in rows 18 pixels apart, starting at y 84; for example, row 1,
        // column 2 is inventory index 20 at (44, 102).
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        // Hotbar indices 0–8 in one row at y 142, below the main grid.
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
    }

    /** Open while the same bottle stays in the hand that opened it. */
    @Override
    public boolean stillValid(Player player) {
        // The check compares by identity (==), so an equal but different stack, such as the bottle
        // after moving to another slot, closes the menu.
        return !bottle.isEmpty() && (player.getMainHandItem() == bottle || player.getOffhandItem() == bottle);
    }

    /** Pills go between the bottle and the player's inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // An index out of range returns EMPTY instead of throwing.
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        // copy keeps the starting count, so the result can show whether anything moved.
        ItemStack stack = slot.getItem(), copy = stack.copy();
        if (index < SLOTS) {
            // Taken out through the pill slot, so the pills go back to the open-air decay rate.
            ItemStack taken = slot.remove(stack.getCount());
            // reverse = true fills the player slots starting from the last one, which is the
            // hotbar end.
            moveItemStackTo(taken, SLOTS, slots.size(), true);
            // Anything that found no room goes back into the bottle slot, and setting it there
            // writes the contents component again.
            if (!taken.isEmpty()) slot.set(taken);
            // Returning EMPTY when the count is unchanged, meaning nothing moved, ends the
            // shift-click; returning copy reports a move.
            return taken.getCount() == copy.getCount() ? ItemStack.EMPTY : copy;
        }
        // A stack from the player's slots goes into the bottle slot, as far as that slot accepts
        // it.
        boolean moved = index < SLOTS ? moveItemStackTo(stack, SLOTS, slots.size(), true) : moveItemStackTo(stack, 0, SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        // A source slot that has been emptied is cleared outright; a partly moved stack only needs
        // to be marked as changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        return copy;
    }
}
