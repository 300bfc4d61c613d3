// Stand-in for easygui's net.lucent.easygui.gui.elements.built_in.EasyButton (the library can't be had here): a hover and press state with a click.
package net.lucent.easygui.gui.elements.built_in;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.events.EasyEvents;
import net.lucent.easygui.gui.events.type.EasyEvent;
import net.lucent.easygui.gui.events.type.EasyMouseEvent;

public class EasyButton extends RenderableElement {
    private boolean hovered;
    private boolean pressed;

    public EasyButton(UIFrame uiFrame, int x, int y) {
        super(uiFrame);
        getPositioning().setX(x);
        getPositioning().setY(y);
        addEventListener(EasyEvents.MOUSE_MOVE_EVENT, this::mouseMoveEvent);
        addEventListener(EasyEvents.MOUSE_DOWN_EVENT, this::onMouseDown);
        addEventListener(EasyEvents.MOUSE_UP_EVENT, this::onMouseUp);
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void mouseMoveEvent(EasyEvent event) {
        if (event instanceof EasyMouseEvent mouse) hovered = isPointBounded(mouse.getMouseX(), mouse.getMouseY());
    }

    public void onMouseDown(EasyEvent event) {
        pressed = true;
    }

    public void onMouseUp(EasyEvent event) {
        if (pressed) {
            pressed = false;
            onClick();
        }
    }

    public void onClick() {
    }
}
