// Stand-in for easygui's net.lucent.easygui.gui.UIFrame (the library can't be had here): holds the element tree, sizes it, and hands it mouse events.
package net.lucent.easygui.gui;

import java.util.ArrayList;
import java.util.List;

import net.lucent.easygui.gui.events.EasyEvents;
import net.lucent.easygui.gui.events.type.EasyMouseEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

public class UIFrame {
    private @Nullable RenderableElement root;
    private boolean pauseGame = true;
    private int width;
    private int height;

    public UIFrame() {
        this.width = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        this.height = Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public boolean isPauseGame() {
        return pauseGame;
    }

    public void setPauseGame(boolean pauseGame) {
        this.pauseGame = pauseGame;
    }

    public @Nullable RenderableElement getRoot() {
        return root;
    }

    public void setRoot(RenderableElement root) {
        this.root = root;
    }

    public void run(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (root != null) root.renderTree(graphics, mouseX, mouseY, partialTick);
    }

    public void mouseDown(MouseButtonEvent event) {
        dispatch(EasyEvents.GLOBAL_MOUSE_DOWN_EVENT, event.x(), event.y(), 0, event);
    }

    public void mouseUp(MouseButtonEvent event) {
        dispatch(EasyEvents.GLOBAL_MOUSE_UP_EVENT, event.x(), event.y(), 0, event);
    }

    public void mouseMove(double x, double y) {
        dispatch(EasyEvents.GLOBAL_MOUSE_MOVE_EVENT, x, y, 0, null);
    }

    public void mouseDrag(MouseButtonEvent event) {
        dispatch(EasyEvents.GLOBAL_MOUSE_DRAG_EVENT, event.x(), event.y(), 0, event);
    }

    public void mouseScroll(double x, double y, double scrollY) {
        dispatch(EasyEvents.MOUSE_SCROLL_EVENT, x, y, scrollY, null);
    }

    /** Global listeners hear every event; the bounded kind goes to elements under the cursor. */
    private void dispatch(EasyEvents global, double x, double y, double scrollY, @Nullable MouseButtonEvent event) {
        List<RenderableElement> elements = new ArrayList<>();
        if (root != null) collect(root, elements);
        for (RenderableElement element : elements) {
            if (global != global.local()) element.fireEvent(new EasyMouseEvent(global, x, y, scrollY, event));
            if (element.isPointBounded(x, y)) element.fireEvent(new EasyMouseEvent(global.local(), x, y, scrollY, event));
        }
    }

    private static void collect(RenderableElement element, List<RenderableElement> out) {
        if (!element.isActive()) return;
        out.add(element);
        for (RenderableElement child : element.getChildren()) collect(child, out);
    }
}
