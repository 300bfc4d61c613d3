// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the game can't be had here): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) { this.contents = contents; }

    @Override public ComponentContents getContents() { return contents; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    /**
     * Gives the rendered text, unlike Minecraft, where toString shows the contents, style and
     * siblings for debugging.
     */
    @Override public String toString() { return getString(); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent other && contents.equals(other.contents) && siblings.equals(other.siblings)
                && style.equals(other.style);
    }

    @Override public int hashCode() { return contents.hashCode() * 31 + siblings.hashCode(); }
}
