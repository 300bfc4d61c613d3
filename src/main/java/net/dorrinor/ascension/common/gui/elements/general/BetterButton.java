package net.dorrinor.ascension.common.gui.elements.general;

import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.elements.built_in.EasyButton;
import net.lucent.easygui.gui.events.EasyEvents;
import net.lucent.easygui.gui.events.type.EasyEvent;
import net.lucent.easygui.gui.events.type.EasyMouseEvent;

/**
 * A click fires only when a left press and its left release both land inside the bounds.
 */
public class BetterButton extends EasyButton {
    public BetterButton(UIFrame uiFrame, int x, int y) {
        super(uiFrame, x, y);
        // Listens on the global move event, so the bounds check in onGlobalMouseMove runs for
        // moves anywhere.
        this.addEventListener(EasyEvents.GLOBAL_MOUSE_MOVE_EVENT, this::onGlobalMouseMove);
    }

    private void onGlobalMouseMove(EasyEvent event) {
        if (event instanceof EasyMouseEvent mouseEvent) {
            // If the cursor left the bounds, clear hover and pressed state so the
            // button cannot get stuck.
            if (!this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY())) {
                setHovered(false);
                setPressed(false);
            }
        }
    }

    public void mouseMoveEvent(EasyEvent event) {
        if (event instanceof EasyMouseEvent mouseEvent) {
            // Leaving the button while pressed cancels the pending click.
            setHovered(this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY()));
            if (!this.isHovered()) { setPressed(false); }
        }
    }

    public void onMouseDown(EasyEvent event) {
        if (event instanceof EasyMouseEvent mouseEvent) {
            var mouseEventData = mouseEvent.getMouseEvent();
            // Only a left click that lands inside the bounds arms the press.
            if (mouseEventData == null || mouseEventData.button() != 0) { return; }
            if (this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY())) {
                setPressed(true);
            }
        }
    }

    public void onMouseUp(EasyEvent event) {
        if (event instanceof EasyMouseEvent mouseEvent) {
            var mouseEventData = mouseEvent.getMouseEvent();
            // A click only completes if the button was pressed and the release
            // ends inside it. Otherwise clear pressed state without dispatching onClick().
            if (mouseEventData == null || mouseEventData.button() != 0) { return; }

            // Read the pressed state before clearing it on the next line, or shouldClick would
            // always be false.
            boolean shouldClick = this.isPressed() &&
                    this.isPointBounded(mouseEvent.getMouseX(), mouseEvent.getMouseY());
            setPressed(false);

            if (shouldClick) {
                onClick();
            }
        }
    }
}
