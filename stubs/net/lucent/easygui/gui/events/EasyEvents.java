// Stand-in for easygui's net.lucent.easygui.gui.events.EasyEvents (the library can't be had here): the event kinds elements listen to.
package net.lucent.easygui.gui.events;

public enum EasyEvents {
    MOUSE_DOWN_EVENT,
    MOUSE_UP_EVENT,
    MOUSE_MOVE_EVENT,
    MOUSE_DRAG_EVENT,
    MOUSE_SCROLL_EVENT,
    GLOBAL_MOUSE_DOWN_EVENT,
    GLOBAL_MOUSE_UP_EVENT,
    GLOBAL_MOUSE_MOVE_EVENT,
    GLOBAL_MOUSE_DRAG_EVENT;

    /** The bounded kind of a global one, or itself. */
    public EasyEvents local() {
        return switch (this) {
            case GLOBAL_MOUSE_DOWN_EVENT -> MOUSE_DOWN_EVENT;
            case GLOBAL_MOUSE_UP_EVENT -> MOUSE_UP_EVENT;
            case GLOBAL_MOUSE_MOVE_EVENT -> MOUSE_MOVE_EVENT;
            case GLOBAL_MOUSE_DRAG_EVENT -> MOUSE_DRAG_EVENT;
            default -> this;
        };
    }
}
