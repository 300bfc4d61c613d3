// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (the game can't be had here): a line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /**
     * The game's FormattedCharSequence has no text(); it feeds styled code points to a sink
     * through accept.
     */
    String text();
}
