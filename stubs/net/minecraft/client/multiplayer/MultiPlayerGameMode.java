// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode (the game can't be had here): the local game mode; menu button clicks go to a handler the host sets.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;

public class MultiPlayerGameMode {
    private boolean canHurtPlayer = true;
    private BiConsumer<Integer, Integer> buttonClicks = (containerId, buttonId) -> { };

    /**
     * Holds whatever setCanHurtPlayer stored, true until then, while Minecraft's answer follows
     * the local player's game mode.
     */
    public boolean canHurtPlayer() {
        return canHurtPlayer;
    }

    public void setCanHurtPlayer(boolean canHurtPlayer) {
        this.canHurtPlayer = canHurtPlayer;
    }

    /** Where {@link #handleInventoryButtonClick} sends its clicks (the server's menu, in the host). */
    public void setButtonClickHandler(BiConsumer<Integer, Integer> handler) {
        this.buttonClicks = handler;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.accept(containerId, buttonId);
    }
}
