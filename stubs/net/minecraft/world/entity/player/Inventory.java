// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SIZE = 41;

    public final Player player;
    private final ItemStack[] items = new ItemStack[SIZE];
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }

    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { if (isHotbarSlot(slot)) selected = slot; }
    public ItemStack getSelectedItem() { return items[selected]; }
    public ItemStack setSelectedItem(ItemStack stack) { ItemStack old = items[selected]; items[selected] = stack; return old; }
    public int getTimesChanged() { return timesChanged; }

    @Override public int getContainerSize() { return SIZE; }
    @Override public int getMaxStackSize() { return 99; }

    @Override public boolean isEmpty() {
        for (ItemStack stack : items) if (!stack.isEmpty()) return false;
        return true;
    }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < SIZE ? items[slot] : ItemStack.EMPTY; }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < SIZE) { items[slot] = stack; setChanged(); }
    }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack split = stack.split(count);
        if (stack.isEmpty()) items[slot] = ItemStack.EMPTY;
        setChanged();
        return split;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < SIZE) items[slot] = ItemStack.EMPTY;
        return stack;
    }

    /** Puts a stack in: first onto matching stacks, then into the first free slot (hands first). Shrinks what fits. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            if (!items[slot].isEmpty()) return false;
            items[slot] = stack.copyAndClear();
            setChanged();
            return true;
        }
        // Merges into slots 0-35 only, while Minecraft also fills the selected slot first, then
        // the off hand, with a matching stack.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack present = items[i];
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                int room = Math.min(getMaxStackSize(present), present.getMaxStackSize()) - present.getCount();
                if (room > 0) {
                    int moved = Math.min(room, stack.getCount());
                    present.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        if (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) { setChanged(); return false; }
            items[free] = stack.copyAndClear();
        }
        setChanged();
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public int getFreeSlot() {
        if (items[selected].isEmpty()) return selected;
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (!items[i].isEmpty() && ItemStack.isSameItemSameComponents(items[i], stack)) return i;
        return -1;
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack present : items) if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) return true;
        return false;
    }

    public void removeItem(ItemStack stack) {
        for (int i = 0; i < SIZE; i++) if (items[i] == stack) { items[i] = ItemStack.EMPTY; setChanged(); return; }
    }

    @Override public void setChanged() { timesChanged++; }
    @Override public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }
    @Override public void clearContent() { java.util.Arrays.fill(items, ItemStack.EMPTY); setChanged(); }
}
