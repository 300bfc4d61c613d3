package net.dorrinor.ascension.common.gui.elements.general;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A hover tooltip element of the mod's screens: while the cursor is over the element it is a child
 * of, its text shows at the cursor, wrapped at 200 px.
 */
public class AscensionTooltip extends RenderableElement {
    private Component text = Component.empty();

    public AscensionTooltip(UIFrame frame) {
        super(frame);
    }

    public void setText(Component text) {
        this.text = text;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (getParent() == null || !getParent().isPointBounded(mouseX, mouseY)) return;
        Font font = Minecraft.getInstance().font;
        graphics.setTooltipForNextFrame(font, font.split(text, 200), mouseX, mouseY);
    }
}
