// Stand-in for easygui's element positioning (the library can't be had here): an offset and the rule it counts from.
package net.lucent.easygui.gui.layout.positioning;

import net.lucent.easygui.gui.layout.positioning.rules.PositioningRules;

public class Positioning {
    private PositioningRules rule = PositioningRules.TOP_LEFT;
    private int x;
    private int y;

    public PositioningRules getPositioningRule() {
        return rule;
    }

    public void setPositioningRule(PositioningRules rule) {
        this.rule = rule;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
