// Stand-in for easygui's net.lucent.easygui.gui.layout.positioning.rules.PositioningRules (the library can't be had here): what an element's x and y count from.
package net.lucent.easygui.gui.layout.positioning.rules;

public enum PositioningRules {
    TOP_LEFT,
    CENTER
}
