// Stand-in for Minecraft's net.minecraft.world.SimpleContainer (the game can't be had here): a plain list of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleContainer implements Container {
    private final int size;
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public SimpleContainer(ItemStack... stacks) {
        this(stacks.length);
        System.arraycopy(stacks, 0, items, 0, stacks.length);
    }

    @Override public int getContainerSize() { return size; }

    @Override public boolean isEmpty() { for (ItemStack stack : items) if (!stack.isEmpty()) return false; return true; }

    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items[slot] : ItemStack.EMPTY; }

    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) items[slot] = ItemStack.EMPTY;
        setChanged();
        return taken;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < size) items[slot] = ItemStack.EMPTY;
        return stack;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        // Out-of-range slots are ignored here; the game's SimpleContainer throws an
        // IndexOutOfBoundsException.
        if (slot < 0 || slot >= size) return;
        items[slot] = stack;
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    /** Merges the stack into matching stacks, then empty slots; returns what didn't fit. */
    public ItemStack addItem(ItemStack stack) {
        ItemStack rest = stack.copy();
        for (int i = 0; i < size && !rest.isEmpty(); i++) {
            ItemStack here = items[i];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, rest)) {
                int moved = Math.min(rest.getCount(), getMaxStackSize(here) - here.getCount());
                if (moved > 0) { here.grow(moved); rest.shrink(moved); }
            }
        }
        for (int i = 0; i < size && !rest.isEmpty(); i++)
            if (items[i].isEmpty()) { items[i] = rest.split(getMaxStackSize(rest)); }
        setChanged();
        return rest.isEmpty() ? ItemStack.EMPTY : rest;
    }

    public List<ItemStack> getItems() { return new ArrayList<>(Arrays.asList(items)); }

    /**
     * Empty here, so nothing is told of changes; the game's SimpleContainer notifies its added
     * listeners.
     */
    @Override public void setChanged() {}

    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); setChanged(); }
}
