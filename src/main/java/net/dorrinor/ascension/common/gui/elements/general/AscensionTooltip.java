/*
 * A tooltip element for the mod's screens; it adds nothing to RenderableElement beyond attaching
 * itself to a frame.
 */
package net.dorrinor.ascension.common.gui.elements.general;

import net.lucent.easygui.gui.RenderableElement;
import net.lucent.easygui.gui.UIFrame;

/**
 * A hover tooltip element of the mod's screens.
 */
public class AscensionTooltip extends RenderableElement {
    public AscensionTooltip(UIFrame frame) {
        super(frame);
    }
}
