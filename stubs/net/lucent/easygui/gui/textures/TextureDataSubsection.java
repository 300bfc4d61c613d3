// Stand-in for easygui's net.lucent.easygui.gui.textures.TextureDataSubsection (the library can't be had here): a region of a texture sheet.
package net.lucent.easygui.gui.textures;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class TextureDataSubsection implements ITextureData {
    private final Identifier texture;
    private final int textureWidth;
    private final int textureHeight;
    private final int u;
    private final int v;
    private final int width;
    private final int height;

    public TextureDataSubsection(Identifier texture, int textureWidth, int textureHeight, int u, int v, int width, int height) {
        this.texture = texture;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.u = u;
        this.v = v;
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
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }
}
