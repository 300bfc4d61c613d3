// Stand-in for easygui's net.lucent.easygui.gui.textures.ITextureData (the library can't be had here): a drawable texture region.
package net.lucent.easygui.gui.textures;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public interface ITextureData {
    Identifier getTexture();

    int getWidth();

    int getHeight();

    default void render(GuiGraphicsExtractor graphics) {
        renderAt(graphics, 0, 0);
    }

    void renderAt(GuiGraphicsExtractor graphics, int x, int y);
}
