// Stand-in for easygui's net.lucent.easygui.gui.textures.TextureData (the library can't be had here): a whole texture.
package net.lucent.easygui.gui.textures;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class TextureData implements ITextureData {
    private final Identifier texture;
    private final int width;
    private final int height;

    public TextureData(Identifier texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    @Override
    public Identifier getTexture() {
        return texture;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void renderAt(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, width, height, width, height);
    }
}
