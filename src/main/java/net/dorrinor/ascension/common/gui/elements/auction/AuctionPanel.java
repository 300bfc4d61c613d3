/*
 * Base class for auction pages, the same 234 by 176 size as AuctionContainer, drawing a dark
 * translucent background with light-blue lines along its top and bottom. Subclasses keep the host
 * in order to switch panels, and they call addBack, addPager, drawHeaderTitle and drawPage to add
 * the shared controls and text. Each control is a TextButton that runs a Runnable supplied by the
 * subclass.
 */
package net.dorrinor.ascension.common.gui.elements.auction;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A page of the auction screen: a dark panel with a header title, a back button and an optional
 * pager along the bottom.
 */
class AuctionPanel extends RenderableElement {
    static final int WIDTH = 234;
    static final int HEIGHT = 176;

    /**
     * The container that shows this panel; subclasses call it to switch panels or to close the
     * screen.
     */
    protected final AuctionContainer host;
    private final AuctionUi.Tab tab;

    AuctionPanel(UIFrame frame, AuctionContainer host, AuctionUi.Tab tab) {
        super(frame);
        this.host = host;
        this.tab = tab;
        setWidth(WIDTH);
        setHeight(HEIGHT);
    }

    AuctionUi.Tab tab() {
        return tab;
    }

    void addBack(Runnable back) {
        AuctionButtons.TextButton button = new AuctionButtons.TextButton(getUiFrame(), Component.literal("<"), back);
        // Top-left corner, 6 pixels in from each edge, 16 by 16.
        button.place(6, 6, 16, 16);
        addChild(button);
    }

    /** Previous and next buttons, each only where there is a page to go to. */
    void addPager(int page, int pages, Runnable previous, Runnable next) {
        // page counts from zero, so the previous button appears on every page except the first.
        if (page > 0) {
            AuctionButtons.TextButton button = new AuctionButtons.TextButton(getUiFrame(), Component.literal("<"), previous);
            // Previous sits at x 70 and next at WIDTH − 90 = 144, both 24 pixels above the bottom
            // edge, so together they frame the page text drawn at HEIGHT − 20.
            button.place(70, HEIGHT - 24, 20, 16);
            addChild(button);
        }
        // With 3 pages the next button shows on pages 0 and 1 but not on page 2; with 0 or 1 pages
        // neither button appears.
        if (page < pages - 1) {
            AuctionButtons.TextButton button = new AuctionButtons.TextButton(getUiFrame(), Component.literal(">"), next);
            button.place(WIDTH - 90, HEIGHT - 24, 20, 16);
            addChild(button);
        }
    }

    void drawHeaderTitle(GuiGraphicsExtractor graphics, Component title) {
        // Centred at x 117, 12 pixels down, at full scale.
        AuctionUi.centeredScaled(graphics, title, WIDTH / 2.0F, 12.0F, 1.0F, 0xFFE6F7FF);
    }

    /** "page / pages", counted from 1. */
    void drawPage(GuiGraphicsExtractor graphics, int page, int pages) {
        // Page 0 of 5 reads "1 / 5", drawn at 82 percent scale at y 156.
        AuctionUi.centeredScaled(graphics, Component.literal((page + 1) + " / " + pages), WIDTH / 2.0F, HEIGHT - 20.0F, 0.82F, 0xFF9EBAC8);
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Alpha E0 leaves the background slightly see-through; the two 1-pixel fills then draw the
        // top and bottom borders over it.
        graphics.fill(0, 0, WIDTH, HEIGHT, 0xE0101820);
        graphics.fill(0, 0, WIDTH, 1, 0xFF3FB4F0);
        graphics.fill(0, HEIGHT - 1, WIDTH, HEIGHT, 0xFF3FB4F0);
    }
}
