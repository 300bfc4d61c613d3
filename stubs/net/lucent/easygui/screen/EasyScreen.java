// Stand-in for easygui's net.lucent.easygui.screen.EasyScreen (the library can't be had here): a screen holding a UI frame and passing it the mouse.
package net.lucent.easygui.screen;

import net.lucent.easygui.gui.UIFrame;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EasyScreen extends Screen {
    private final UIFrame uiFrame = new UIFrame();

    public EasyScreen(Component title) {
        super(title);
    }

    public UIFrame getUIFrame() {
        return uiFrame;
    }

    @Override
    protected void init() {
        uiFrame.setSize(width, height);
    }

    @Override
    public boolean isPauseScreen() {
        return uiFrame.isPauseGame();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        uiFrame.run(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        uiFrame.mouseDown(event);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        uiFrame.mouseUp(event);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        uiFrame.mouseScroll(mouseX, mouseY, scrollY);
        return true;
    }
}
