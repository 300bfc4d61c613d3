/*
 * Replacement stops at MAX_NESTING levels deep and after MAX_VISITED non-empty stacks per
 * top-level call. A rebuilt copy of a container is made only when something inside it changed.
 * reconcileMenu applies this to every slot of an open menu that lies outside the player's own
 * inventory and result slots.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Recursively replaces expired medicinal items, including those inside nested containers. */
public final class MedicinalContainerAccess {
    private static final int MAX_NESTING = 4;
    private static final int MAX_VISITED = 512;

    private MedicinalContainerAccess() {}

    /**
     * Each top-level call gets a fresh budget. Returning the same instance means nothing changed.
     */
    public static ItemStack reconcile(ItemStack stack, long now) {
        return reconcile(stack, now, 0, new ScanBudget());
    }

    private static ItemStack reconcile(ItemStack stack, long now, int depth, ScanBudget budget) {
        // Only non-empty stacks reach the decrement, and each one, including the outer stack,
        // spends one unit of the shared budget.
        if (stack.isEmpty() || budget.remaining-- <= 0) {
            return stack;
        }
        // Expiry is checked before the depth limit, so stacks at the maximum depth can still be
        // replaced. An expired container is replaced whole, without scanning its contents.
        if (MedicinalDecay.expired(stack, now)) {
            return MedicinalDecay.toResidue(stack);
        }
        if (depth >= MAX_NESTING) {
            return stack;
        }
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        if (contents == null) {
            return stack;
        }
        List<ItemStack> items = new ArrayList<>(contents.allItemsCopyStream().toList());
        boolean modified = false;
        for (int i = 0; i < items.size(); i++) {
            ItemStack child = items.get(i);
            if (budget.remaining <= 0) {
                break;
            }
            ItemStack resolved = reconcile(child, now, depth + 1, budget);
            // Detecting a change relies on unchanged children coming back as the same instance.
            if (resolved != child) {
                items.set(i, resolved);
                modified = true;
            }
        }
        if (!modified) {
            return stack;
        }
        // The original stack is left untouched, so callers must store the returned stack.
        ItemStack updated = stack.copy();
        updated.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return updated;
    }

    /** Number of stacks one recursive scan may still visit. */
    private static final class ScanBudget {
        private int remaining = MAX_VISITED;
    }

    public static void reconcileMenu(AbstractContainerMenu menu, ServerPlayer player, long now) {
        boolean changed = false;
        for (Slot slot : menu.slots) {
            // The player's own inventory slots and result slots are skipped.
            if (slot.container == player.getInventory() || slot.container instanceof ResultContainer) {
                continue;
            }
            ItemStack current = slot.getItem();
            ItemStack updated = reconcile(current, now);
            if (updated != current) {
                slot.set(updated);
                changed = true;
            }
        }
        if (changed) {
            // Changes are broadcast once, and only if some slot was replaced.
            menu.broadcastChanges();
        }
    }
}
