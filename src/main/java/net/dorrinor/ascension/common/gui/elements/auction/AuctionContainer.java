/*
 * The root element of the auction screen: a 234 by 176 box that holds the AuctionViewData it was
 * opened with and exactly one AuctionPanel child at a time. Panels get the container as their host
 * and move between pages by calling its methods, and show removes the current panel before adding
 * the next. The constructor opens the bidder browser at page 0, so a panel always exists once
 * construction ends.
 */
package net.dorrinor.ascension.common.gui.elements.auction;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.layout.positioning.rules.PositioningRules;
import net.minecraft.client.Minecraft;
import net.dorrinor.ascension.common.auction.AuctionViewData;

import org.jspecify.annotations.Nullable;

/**
 * The auction screen's root: holds the data it was opened with and shows one panel at a time.
 */
public class AuctionContainer extends RenderableElement {
    private final AuctionViewData packet;
    /**
     * Null only until show first runs inside the constructor.
     */
    private @Nullable AuctionPanel panel;
    /**
     * Stays null until openHouse is first called.
     */
    private AuctionViewData.@Nullable HouseView house;

    public AuctionContainer(UIFrame frame, AuctionViewData packet) {
        super(frame);
        this.packet = packet;
        setWidth(AuctionPanel.WIDTH);
        setHeight(AuctionPanel.HEIGHT);
        getPositioning().setPositioningRule(PositioningRules.CENTER);
        // With the CENTER rule, offsets of −117 and −88 (half of 234 and 176) place the box evenly
        // around the anchor point.
        getPositioning().setX(-AuctionPanel.WIDTH / 2);
        getPositioning().setY(-AuctionPanel.HEIGHT / 2);
        openBidderBrowser(0);
    }

    AuctionViewData packet() {
        return packet;
    }

    /** The house picked last, if any. */
    AuctionViewData.@Nullable HouseView house() {
        return house;
    }

    void close() {
        // Setting the screen to null closes the auction screen and returns to the game.
        Minecraft.getInstance().setScreen(null);
    }

    void openBidderBrowser(int page) {
        // Each call builds a new panel, so going back to the browser starts fresh at the given
        // page.
        show(new AuctionBidderBrowserPanel(getUiFrame(), this, page));
    }

    /** Picks a house. There is no house page, so the browser stays open. */
    void openHouse(AuctionViewData.HouseView house, int page) {
        this.house = house;
    }

    private void show(AuctionPanel next) {
        // Removing the old panel first keeps a single panel among the children; without it, panels
        // would pile up and all of them would render.
        if (panel != null) removeChild(panel);
        panel = next;
        addChild(next);
    }
}
