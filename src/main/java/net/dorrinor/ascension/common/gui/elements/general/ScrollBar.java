/*
 * Draws a draggable thumb for a ScrollBox and turns thumb moves and wheel input into that box's
 * scroll offset. The thumb's size reflects how much of the content is visible, and its position
 * mirrors the current offset. A left press on the bar sets dragging and grabOffset, global drag
 * events move the thumb while dragging holds, and a global left release clears it. Nothing is
 * drawn or grabbed while the box has nothing to scroll.
 */
package net.dorrinor.ascension.common.gui.elements.general;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.events.EasyEvents;
import net.lucent.easygui.gui.events.type.EasyEvent;
import net.lucent.easygui.gui.events.type.EasyMouseEvent;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Vector2f;

public class ScrollBar extends RenderableElement {
    private static final int MIN_THUMB_HEIGHT = 8;
    private static final int THUMB_FILL = 0xFF1C4F78;
    private static final int THUMB_BORDER = 0xFF3FB4F0;
    private static final int THUMB_BORDER_ACTIVE = 0xFFA5E4FF;

    private final ScrollBox target;
    private boolean dragging;
    /**
     * Distance from the thumb top to the cursor at press time, kept during the drag so the thumb
     * does not jump under the cursor.
     */
    private float grabOffset;

    public ScrollBar(UIFrame parentFrame, ScrollBox target, int width, int height) {
        super(parentFrame);
        this.target = target;
        this.setWidth(width);
        this.setHeight(height);

        this.addEventListener(EasyEvents.MOUSE_DOWN_EVENT, this::onMouseDown);
        this.addEventListener(EasyEvents.MOUSE_SCROLL_EVENT, this::onMouseScroll);
        // Drag and release are global so a drag keeps working, and still ends, after the cursor
        // leaves the bar.
        this.addEventListener(EasyEvents.GLOBAL_MOUSE_DRAG_EVENT, this::onMouseDrag);
        this.addEventListener(EasyEvents.GLOBAL_MOUSE_UP_EVENT, this::onMouseUp);
    }

    private void onMouseDown(EasyEvent event) {
        if (!(event instanceof EasyMouseEvent mouseEvent) || !isLeftButton(mouseEvent)) { return; }

        int maxScroll = target.getMaxYScroll();
        if (maxScroll <= 0 || !this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY())) { return; }

        float localY = toLocalY(mouseEvent);
        int thumbHeight = thumbHeight(maxScroll);
        int thumbTop = thumbTop(maxScroll, thumbHeight);
        // A press on the thumb keeps its grip point. A press on the track centres the thumb on the
        // cursor and jumps there at once.
        if (localY >= thumbTop && localY < thumbTop + thumbHeight) {
            grabOffset = localY - thumbTop;
        } else {
            grabOffset = thumbHeight / 2.0F;
            moveThumbTo(localY - grabOffset, maxScroll, thumbHeight);
        }
        dragging = true;
    }

    private void onMouseDrag(EasyEvent event) {
        if (!dragging || !(event instanceof EasyMouseEvent mouseEvent)) { return; }
        int maxScroll = target.getMaxYScroll();
        // Content shrank during the drag, so the drag is dropped.
        if (maxScroll <= 0) {
            dragging = false;
            return;
        }
        moveThumbTo(toLocalY(mouseEvent) - grabOffset, maxScroll, thumbHeight(maxScroll));
    }

    private void onMouseUp(EasyEvent event) {
        if (event instanceof EasyMouseEvent mouseEvent && isLeftButton(mouseEvent)) {
            dragging = false;
        }
    }
    private void onMouseScroll(EasyEvent event) {
        if (!(event instanceof EasyMouseEvent mouseEvent) || mouseEvent.getScrollY() == 0) { return; }
        // Only the sign of the wheel delta is passed, so any wheel magnitude becomes -1 or 1.
        target.scroll(mouseEvent.getScrollY() < 0 ? -1 : 1);
    }

    private void moveThumbTo(float thumbTop, int maxScroll, int thumbHeight) {
        int travel = this.getHeight() - thumbHeight;
        // A thumb as tall as the bar has no travel, and this return also avoids dividing by zero.
        if (travel <= 0) { return; }
        // Maps the thumb top onto the scroll range. With bar 100, thumb 20 and maxScroll 200, the
        // travel is 80, so a top of 40 gives progress 0.5 and offset 100.
        float progress = Math.clamp(thumbTop / travel, 0.0F, 1.0F);
        target.setScrollOffset(Math.round(progress * maxScroll));
    }

    private int thumbHeight(int maxScroll) {
        int viewHeight = Math.max(1, target.getHeight());
        // The thumb takes the visible share of the bar. With bar 100, view 50 and maxScroll 150,
        // the height is 100 * 50 / 200 = 25. The clamp then keeps it at least 8, or the bar height
        // if smaller.
        int thumbHeight = Math.round((float) this.getHeight() * viewHeight / (viewHeight + maxScroll));
        return Math.clamp(thumbHeight, Math.min(MIN_THUMB_HEIGHT, this.getHeight()), this.getHeight());
    }

    private int thumbTop(int maxScroll, int thumbHeight) {
        int clampedScroll = Math.clamp(target.getYOffset(), 0, maxScroll);
        // Inverse of moveThumbTo. Every caller has already returned when maxScroll is zero or
        // less, so the division is defined.
        return Math.round((float) (this.getHeight() - thumbHeight) * clampedScroll / maxScroll);
    }

    private float toLocalY(EasyMouseEvent mouseEvent) {
        // Mouse coordinates are global, so they are converted into the bar's own space to compare
        // with thumbTop.
        Vector2f local = globalToLocalPoint((float) mouseEvent.getMouseX(), (float) mouseEvent.getMouseY());
        return local.y;
    }

    private static boolean isLeftButton(EasyMouseEvent mouseEvent) {
        var event = mouseEvent.getMouseEvent();
        return event != null && event.button() == 0;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int maxScroll = target.getMaxYScroll();
        if (maxScroll <= 0) { return; }

        int thumbHeight = thumbHeight(maxScroll);
        int thumbTop = thumbTop(maxScroll, thumbHeight);
        int border = dragging || this.isPointBounded(mouseX, mouseY) ? THUMB_BORDER_ACTIVE : THUMB_BORDER;

        // The full thumb is painted in the border colour, and the next fill insets one pixel,
        // leaving a one-pixel outline.
        graphics.fill(0, thumbTop, this.getWidth(), thumbTop + thumbHeight, border);
        graphics.fill(1, thumbTop + 1, this.getWidth() - 1, thumbTop + thumbHeight - 1, THUMB_FILL);
    }
}
