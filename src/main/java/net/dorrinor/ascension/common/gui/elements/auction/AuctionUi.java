/*
 * Shared helpers for the auction screen: the Tab enum that panels are tagged with, a shortcut
 * constant for its single value, and centeredScaled for scaled, centred text.
 */
package net.dorrinor.ascension.common.gui.elements.auction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Shared pieces of the auction screen: its tabs and text drawing.
 */
final class AuctionUi {
    static final Tab MY_AUCTIONS = Tab.MY_AUCTIONS;

    private AuctionUi() {
    }

    /** Draws text centred on x, scaled about its top centre. */
    static void centeredScaled(GuiGraphicsExtractor graphics, Component text, float x, float y, float scale, int argb) {
        // The push and pop around the transform keep the translate and scale from affecting later
        // drawing.
        graphics.pose().pushMatrix();
        // Translating first and scaling second makes the scale pivot at (x, y), so text drawn
        // centred at 0,0 stays centred on x at any scale.
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(Minecraft.getInstance().font, text, 0, 0, argb);
        graphics.pose().popMatrix();
    }

    /** The tab a panel belongs to. */
    enum Tab {
        MY_AUCTIONS
    }
}
