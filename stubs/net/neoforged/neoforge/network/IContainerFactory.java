// Stand-in for NeoForge's net.neoforged.neoforge.network.IContainerFactory (NeoForge can't be had here): makes a client-side menu from the extra data the server wrote.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jspecify.annotations.Nullable;

public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int windowId, Inventory inventory, @Nullable RegistryFriendlyByteBuf data);

    @Override
    default T create(int windowId, Inventory inventory) { return create(windowId, inventory, null); }
}
