// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu (the game can't be had here): keeps a menu's slots and data slots and moves stacks between slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public @Nullable MenuType<?> getType() { return menuType; }

    /**
     * Minecraft also keeps a last-sent copy of each slot for syncing, and none is kept here.
     */
    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) { dataSlots.add(data); }

    /** The data slot values in order, as the menu's screen would receive them. */
    public List<Integer> dataValues() {
        List<Integer> values = new ArrayList<>();
        for (ContainerData data : dataSlots) for (int i = 0; i < data.getCount(); i++) values.add(data.get(i));
        return values;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** Sends changed slots to the client: nothing to send here. */
    public void broadcastChanges() {}

    /** Called when the player closes this menu. */
    public void removed(Player player) {}

    /** Merges the stack into matching stacks of slots [start, end), then into empty ones; true if any of it moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = backwards ? end - 1 : start; !stack.isEmpty() && (backwards ? i >= start : i < end); i += backwards ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(stack, here)) continue;
                int max = slot.getMaxStackSize(here);
                int total = here.getCount() + stack.getCount();
                if (total <= max) {
                    stack.setCount(0);
                    here.setCount(total);
                    slot.setChanged();
                    moved = true;
                } else if (here.getCount() < max) {
                    stack.shrink(max - here.getCount());
                    here.setCount(max);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int i = backwards ? end - 1 : start; !stack.isEmpty() && (backwards ? i >= start : i < end); i += backwards ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }
}
