// Stand-in for easygui's net.lucent.easygui.gui.events.type.EasyMouseEvent (the library can't be had here): a mouse event in GUI coordinates.
package net.lucent.easygui.gui.events.type;

import net.lucent.easygui.gui.events.EasyEvents;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public class EasyMouseEvent extends EasyEvent {
    private final double mouseX;
    private final double mouseY;
    private final double scrollY;
    private final @Nullable MouseButtonEvent mouseEvent;

    public EasyMouseEvent(EasyEvents type, double mouseX, double mouseY, double scrollY, @Nullable MouseButtonEvent mouseEvent) {
        super(type);
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.scrollY = scrollY;
        this.mouseEvent = mouseEvent;
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }

    public double getScrollY() {
        return scrollY;
    }

    public @Nullable MouseButtonEvent getMouseEvent() {
        return mouseEvent;
    }
}
