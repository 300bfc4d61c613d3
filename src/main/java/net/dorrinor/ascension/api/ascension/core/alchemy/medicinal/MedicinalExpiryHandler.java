/*
 * Server-side event hooks that bring decaying medicinal items up to date. When a container opens
 * or closes, the whole menu is reconciled at the current decay time. On a staggered player tick,
 * each inventory slot is rewritten when reconciliation returns a different stack, and any other
 * open menu is reconciled too. The per-item work is done by MedicinalContainerAccess, with time
 * taken from MedicinalDecay.now.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrinor.ascension.common.gui.menus.jade_bottle.JadeBottleMenu;

/**
 * Reconciles medicinal item decay in player inventories and open menus.
 */
@EventBusSubscriber(modid = "ascension")
public final class MedicinalExpiryHandler {
    private MedicinalExpiryHandler() {
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Client-side players fail this check, so only the server changes stacks.
        if (event.getEntity() instanceof ServerPlayer player) {
            MedicinalContainerAccess.reconcileMenu(event.getContainer(), player,
                    MedicinalDecay.now(player.level()));
        }
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MedicinalContainerAccess.reconcileMenu(event.getContainer(), player,
                    MedicinalDecay.now(player.level()));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // One time value drives both the stagger check and reconciliation. A player with id 7 is
        // scanned at times 193, 393, 593 and so on.
        long time = MedicinalDecay.now(player.level());
        // Staggered per player so the inventory is only scanned every 200 ticks.
        if (Math.floorMod(time + player.getId(), 200) != 0) return;
        boolean jadeMenuOpen = player.containerMenu instanceof JadeBottleMenu;
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            // While a JadeBottleMenu is open, unexpired inventory stacks are left as they are and
            // only expired ones are reconciled. Otherwise every slot is reconciled.
            ItemStack reconciled = jadeMenuOpen && !MedicinalDecay.expired(stack, time)
                    ? stack
                    : MedicinalContainerAccess.reconcile(stack, time);
            // This is an identity comparison, so a slot is written only when reconcile returned a
            // different instance.
            if (reconciled != stack) inventory.setItem(i, reconciled);
        }
        // The player's own inventory menu is skipped here; only a different open menu is
        // reconciled as a whole.
        if (player.containerMenu != player.inventoryMenu) {
            MedicinalContainerAccess.reconcileMenu(player.containerMenu, player, time);
        }
    }
}
