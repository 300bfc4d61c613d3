/*
 * Holds the auction screen's clickable buttons. TextButton draws a flat filled rectangle with a
 * centred label and runs a stored Runnable when clicked, and HouseButton is a TextButton labelled
 * with one house's name. Panels create each button at 0,0 and then call place to give it a
 * position and size, so place must run before the button sits where it belongs.
 */
package net.dorrinor.ascension.common.gui.elements.auction;

import net.lucent.easygui.gui.UIFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.dorrinor.ascension.common.auction.AuctionViewData;
import net.dorrinor.ascension.common.gui.elements.general.BetterButton;

/**
 * The auction screen's buttons.
 */
final class AuctionButtons {
    private AuctionButtons() {
    }

    /** A button that runs an action when clicked. */
    static class TextButton extends BetterButton {
        private final Component label;
        private final Runnable onClick;

        TextButton(UIFrame frame, Component label, Runnable onClick) {
            // Starts at 0,0 with no size; AuctionPanel sets both through place right after
            // construction.
            super(frame, 0, 0);
            this.label = label;
            this.onClick = onClick;
        }

        /**
         * Sets x and y through the positioning object, and width and height on the element itself.
         */
        void place(int x, int y, int width, int height) {
            getPositioning().setX(x);
            getPositioning().setY(y);
            setWidth(width);
            setHeight(height);
        }

        @Override
        public void onClick() {
            onClick.run();
        }

        @Override
        public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // The lighter shade is drawn while the pointer is over the button.
            graphics.fill(0, 0, getWidth(), getHeight(), isHovered() ? 0xFF2A6F9E : 0xFF1C4F78);
            // The label is drawn at half the width and at (height − 8) / 2, taking the text as 8
            // pixels tall; for a 16-pixel button the text starts at y 4.
            graphics.centeredText(Minecraft.getInstance().font, label, getWidth() / 2, (getHeight() - 8) / 2, 0xFFF2F7FA);
        }
    }

    /** One row of the house list. */
    static final class HouseButton extends TextButton {
        HouseButton(UIFrame frame, AuctionViewData.HouseView house, Runnable onClick) {
            // Component.literal shows the house name exactly as given, with no translation.
            super(frame, Component.literal(house.name()), onClick);
        }
    }
}
