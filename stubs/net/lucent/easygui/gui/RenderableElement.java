// Stand-in for easygui's net.lucent.easygui.gui.RenderableElement (the library can't be had here): an element tree with sizes, positions and event listeners; painting is the subclass's, to a no-op canvas.
package net.lucent.easygui.gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.lucent.easygui.gui.events.EasyEvents;
import net.lucent.easygui.gui.events.type.EasyEvent;
import net.lucent.easygui.gui.layout.positioning.Positioning;
import net.lucent.easygui.gui.layout.positioning.rules.PositioningRules;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Vector2f;

public class RenderableElement {
    private final UIFrame uiFrame;
    private final Positioning positioning = new Positioning();
    private final List<RenderableElement> children = new ArrayList<>();
    private final Map<EasyEvents, List<Consumer<EasyEvent>>> listeners = new EnumMap<>(EasyEvents.class);
    private RenderableElement parent;
    private int width;
    private int height;
    private boolean active = true;
    private boolean shouldCull;
    private boolean focused;

    public RenderableElement(UIFrame uiFrame) {
        this.uiFrame = uiFrame;
    }

    public UIFrame getUiFrame() {
        return uiFrame;
    }

    public Positioning getPositioning() {
        return positioning;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setShouldCull(boolean shouldCull) {
        this.shouldCull = shouldCull;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public RenderableElement getParent() {
        return parent;
    }

    public List<RenderableElement> getChildren() {
        return children;
    }

    public void addChild(RenderableElement child) {
        child.parent = this;
        children.add(child);
    }

    public void removeChild(RenderableElement child) {
        if (children.remove(child)) child.parent = null;
    }

    public void addEventListener(EasyEvents type, Consumer<EasyEvent> listener) {
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
    }

    public void fireEvent(EasyEvent event) {
        for (Consumer<EasyEvent> listener : listeners.getOrDefault(event.getType(), List.of())) listener.accept(event);
    }

    /** Left edge in frame coordinates. */
    public float getGlobalX() {
        float originX = parent == null ? 0 : parent.getGlobalX();
        float spanX = parent == null ? uiFrame.getWidth() : parent.getWidth();
        return originX + (positioning.getPositioningRule() == PositioningRules.CENTER ? spanX / 2.0F : 0) + positioning.getX();
    }

    /** Top edge in frame coordinates. */
    public float getGlobalY() {
        float originY = parent == null ? 0 : parent.getGlobalY();
        float spanY = parent == null ? uiFrame.getHeight() : parent.getHeight();
        return originY + (positioning.getPositioningRule() == PositioningRules.CENTER ? spanY / 2.0F : 0) + positioning.getY();
    }

    public boolean isPointBounded(double x, double y) {
        float left = getGlobalX();
        float top = getGlobalY();
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    public Vector2f globalToLocalPoint(float x, float y) {
        return new Vector2f(x - getGlobalX(), y - getGlobalY());
    }

    public void createCullRegion(GuiGraphicsExtractor graphics) {
        graphics.enableScissor(0, 0, width, height);
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Paints this element and its children at their places. */
    public void renderTree(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!active) return;
        graphics.pose().pushMatrix();
        graphics.pose().translate(getGlobalX(), getGlobalY());
        if (shouldCull) createCullRegion(graphics);
        render(graphics, mouseX, mouseY, partialTick);
        if (shouldCull) graphics.disableScissor();
        graphics.pose().popMatrix();
        for (RenderableElement child : List.copyOf(children)) child.renderTree(graphics, mouseX, mouseY, partialTick);
    }
}
