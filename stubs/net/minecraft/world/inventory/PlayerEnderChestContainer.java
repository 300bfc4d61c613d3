// Stand-in for Minecraft's net.minecraft.world.inventory.PlayerEnderChestContainer (the game can't be had here): a player's 27 ender chest slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import org.jspecify.annotations.Nullable;

public class PlayerEnderChestContainer extends SimpleContainer {
    private @Nullable EnderChestBlockEntity activeChest;

    public PlayerEnderChestContainer() { super(27); }

    public void setActiveChest(@Nullable EnderChestBlockEntity chest) { this.activeChest = chest; }

    public boolean isActiveChest(EnderChestBlockEntity chest) { return activeChest == chest; }

    /**
     * Always true here; Minecraft also requires the active ender chest to stay valid.
     */
    @Override public boolean stillValid(Player player) { return true; }
}
