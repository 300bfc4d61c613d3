// Stand-in for Minecraft's net.minecraft.client.gui.Gui (the game can't be had here): the HUD, which draws nothing here.
package net.minecraft.client.gui;

public class Gui {
    public void extractDeferredSubtitles() {
    }
}
