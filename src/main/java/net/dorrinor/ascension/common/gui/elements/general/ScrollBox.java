/*
 * A vertical scroll container that culls its content and scrolls by moving every child's y
 * position rather than by a render offset. yOffset records how far the children have been moved.
 * getMaxYScroll adds that amount back to measure the content height, and setScrollOffset clamps
 * the new offset to it before moving the children by the difference.
 */
package net.dorrinor.ascension.common.gui.elements.general;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;

/**
 * A box whose children scroll vertically. Scrolling moves every child up or down by the offset.
 */
public class ScrollBox extends RenderableElement {
    /** Pixels moved per wheel notch. */
    private static final int STEP = 10;

    /**
     * The current scroll in pixels, always between 0 and getMaxYScroll() because it is only set
     * after clamping.
     */
    private int yOffset;

    public ScrollBox(UIFrame frame, int width, int height) {
        super(frame);
        setWidth(width);
        setHeight(height);
        setShouldCull(true);
    }

    public int getYOffset() {
        return yOffset;
    }

    /** How far the content reaches below the box's bottom, at offset 0. */
    public int getMaxYScroll() {
        int bottom = 0;
        for (RenderableElement child : getChildren()) {
            // Adding yOffset back gives each child's unscrolled y, so the result stays the same
            // while the box scrolls.
            bottom = Math.max(bottom, child.getPositioning().getY() + yOffset + child.getHeight());
        }
        // Content that fits inside the box gives 0, which pins the offset at 0.
        return Math.max(0, bottom - getHeight());
    }

    /** One notch: 1 scrolls up, -1 scrolls down. */
    public void scroll(int direction) {
        // One notch up with a step of 10 lowers the offset by 10, for example from 30 to 20.
        setScrollOffset(yOffset - direction * STEP);
    }

    public void setScrollOffset(int offset) {
        // Example: with a box height of 100 and content reaching 250, the maximum is 150, so a
        // request for 200 gives 150 and a request for −5 gives 0.
        int next = Math.clamp(offset, 0, getMaxYScroll());
        int delta = next - yOffset;
        // When the offset is already at the clamped value, nothing moves.
        if (delta == 0) return;
        for (RenderableElement child : getChildren()) {
            // Each child moves up by delta, so a positive delta reveals content further down.
            child.getPositioning().setY(child.getPositioning().getY() - delta);
        }
        yOffset = next;
    }
}
