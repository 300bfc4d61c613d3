// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents (the game can't be had here): a sprite's image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

public class SpriteContents {
    private final Identifier name;
    private final NativeImage image;

    public SpriteContents(Identifier name, NativeImage image) {
        this.name = name;
        this.image = image;
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return image.getWidth();
    }

    /**
     * Gives the whole image's height; the game gives one animation frame's height.
     */
    public int height() {
        return image.getHeight();
    }

    public NativeImage image() {
        return image;
    }
}
