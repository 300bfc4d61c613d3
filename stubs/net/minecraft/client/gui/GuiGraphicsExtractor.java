// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor (the game can't be had here): GUI painting is a no-op, the 2D pose stack is real.
package net.minecraft.client.gui;

import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** The text of the tooltip asked for this frame, or null. */
    private List<String> tooltip;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void setTooltipForNextFrame(Component text, int mouseX, int mouseY) {
        tooltip = List.of(text.getString());
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
        // This stub records only the stack's string form, whereas the game builds the item's own
        // tooltip lines from the stack.
        tooltip = List.of(String.valueOf(stack));
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip = lines.stream().map(FormattedCharSequence::text).toList();
    }

    public List<String> tooltip() {
        return tooltip;
    }
}
