// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion (Brigadier can't be had here): one completion text for a span of the line.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

/**
 * No equals is defined, so two suggestions match only as the same object, unlike Brigadier, which
 * compares range, text and tooltip.
 */
public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    /** The line with this suggestion written over its span. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    /** The same completion widened to a larger span, taking the covered text around it from the line. */
    public Suggestion expand(String command, StringRange wider) {
        if (wider.equals(range)) {
            return this;
        }
        String expanded = command.substring(wider.getStart(), range.getStart()) + text + command.substring(range.getEnd(), wider.getEnd());
        return new Suggestion(wider, expanded, tooltip);
    }

    @Override
    public String toString() {
        return text;
    }
}
