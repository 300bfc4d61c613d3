/*
 * Draws a radial selection wheel: a scaled background, a highlighted wedge for the hovered entry,
 * the entry names placed around a circle and the hovered name repeated underneath. Callers push
 * state through setNames and setHovered, and render reads both on every frame. The segment angle
 * comes from the entry count, so the label positions and the highlight rotation stay in step. With
 * no names, only the background and an "empty" message are drawn.
 */
package net.dorrinor.ascension.common.gui.elements.skill_casting;

import java.util.List;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.lucent.easygui.gui.layout.positioning.rules.PositioningRules;
import net.lucent.easygui.gui.textures.ITextureData;
import net.lucent.easygui.gui.textures.TextureData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class QiCoatingWheelContainer extends RenderableElement {
    /**
     * The 64px background scaled 3x becomes a 192px square placed at (34,14), so the wheel centre
     * lands at (130,110), which is WIDTH/2 and the y value used for labels and the highlight
     * pivot.
     */
    private static final int WIDTH = 260, HEIGHT = 240, WHEEL_LEFT = 34, WHEEL_TOP = 14; private static final float WHEEL_SCALE = 3F;
    private static final int BACKGROUND_PASSES = 4; private static final int WHEEL_SIZE = 192, CENTER = 96; private static final float SEGMENT_SCALE = 3F; private static final double LABEL_RADIUS = 60D;
    private static final ITextureData WHEEL_BACKGROUND = new TextureData(Identifier.fromNamespaceAndPath("ascension", "textures/gui/overlay/skill_wheel.png"), 64, 64);
    private static final ITextureData SELECTED_SEGMENT = new TextureData(Identifier.fromNamespaceAndPath("ascension", "textures/gui/overlay/skill_wheel_segment_selected.png"), 64, 32);
    /**
     * -1 means nothing is hovered; any index outside the names list is ignored when drawing.
     */
    private List<Component> names = List.of(); private int hovered = -1;
    public QiCoatingWheelContainer(UIFrame frame) { super(frame); setWidth(WIDTH); setHeight(HEIGHT); getPositioning().setPositioningRule(PositioningRules.CENTER); getPositioning().setX(-WIDTH / 2); getPositioning().setY(-HEIGHT / 2 + 10); }
    /**
     * List.copyOf keeps an unmodifiable copy, so later edits to the caller's list do not show up
     * on the wheel.
     */
    public void setNames(List<Component> names) { this.names = List.copyOf(names); } public void setHovered(int hovered) { this.hovered = hovered; }
    /**
     * The Math.max guard avoids dividing by zero on an empty list; for example, four names give 90
     * degrees per segment.
     */
    public double getSegmentDegrees() { return 360 / (double) Math.max(1, names.size()); }
    @Override public void render(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        renderWheelBackground(graphics);
        if (names.isEmpty()) { renderCentered(graphics, Component.translatable("gui.ascension.qi_coating_wheel.empty"), WIDTH / 2, 106); return; }
        renderHoveredSegment(graphics);
        // Labels start at the top of the wheel and go clockwise.
        for (int i = 0; i < names.size(); i++) {
            // The angle starts at -90 degrees, which is straight up. With four names and i=1 it is
            // 0 rad, so x=130+60=190 and y=110-4=106.
            double radians = Math.toRadians(-90 + i * getSegmentDegrees());
            int x = (int) Math.round(WIDTH / 2.0 + Math.cos(radians) * LABEL_RADIUS);
            // Subtracting 4 raises the text's top edge so the label sits around the circle point
            // instead of hanging below it.
            int y = (int) Math.round(110.0 + Math.sin(radians) * LABEL_RADIUS) - 4;
            renderCentered(graphics, names.get(i), x, y);
        }
        // The hovered name is drawn a second time, centred beneath the wheel at y 218.
        if (hovered >= 0 && hovered < names.size()) renderCentered(graphics, names.get(hovered), WIDTH / 2, 218);
    }
    private void renderWheelBackground(net.minecraft.client.gui.GuiGraphicsExtractor graphics) { graphics.pose().pushMatrix(); graphics.pose().translate(WHEEL_LEFT, WHEEL_TOP); graphics.pose().scale(WHEEL_SCALE, WHEEL_SCALE); for (int i = 0; i < BACKGROUND_PASSES; i++) WHEEL_BACKGROUND.render(graphics); graphics.pose().popMatrix(); }
    /**
     * The 64x32 texture drawn at (-32,-32) covers the upper half around the pivot and becomes 192
     * wide after 3x scaling, matching the wheel. Rotating by hovered times the segment angle lines
     * it up with the labels, with index 0 at the top.
     */
    private void renderHoveredSegment(net.minecraft.client.gui.GuiGraphicsExtractor graphics) { if (hovered < 0 || hovered >= names.size()) return; graphics.pose().pushMatrix(); graphics.pose().translate(WIDTH / 2F, 110F); graphics.pose().rotate((float) Math.toRadians(hovered * getSegmentDegrees())); graphics.pose().scale(SEGMENT_SCALE, SEGMENT_SCALE); SELECTED_SEGMENT.renderAt(graphics, -32, -32); graphics.pose().popMatrix(); }
    /**
     * Half the text's pixel width is subtracted so the string is centred on centerX; the colour is
     * opaque white, drawn with a shadow.
     */
    private static void renderCentered(net.minecraft.client.gui.GuiGraphicsExtractor graphics, Component text, int centerX, int y) { Minecraft minecraft = Minecraft.getInstance(); graphics.text(minecraft.font, text, centerX - minecraft.font.width(text) / 2, y, 0xFFFFFFFF, true); }
}
