// Stand-in for Minecraft's net.minecraft.client.gui.Font (the game can't be had here): fixed-width text metrics, no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Every character is {@value #CHAR_WIDTH} pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        // Every character counts as 6 pixels here, so a maxWidth of 20 keeps 3 characters, whereas
        // the game measures each glyph.
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Wraps at spaces so that each line fits {@code maxWidth}; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) {
                        lines.add(sequence(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(sequence(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                    lines.add(sequence(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(sequence(line.toString()));
        }
        return lines;
    }

    private static FormattedCharSequence sequence(String text) {
        return () -> text;
    }
}
