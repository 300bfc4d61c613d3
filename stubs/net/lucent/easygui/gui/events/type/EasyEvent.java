// Stand-in for easygui's net.lucent.easygui.gui.events.type.EasyEvent (the library can't be had here).
package net.lucent.easygui.gui.events.type;

import net.lucent.easygui.gui.events.EasyEvents;

public class EasyEvent {
    private final EasyEvents type;

    public EasyEvent(EasyEvents type) {
        this.type = type;
    }

    public EasyEvents getType() {
        return type;
    }
}
