// Stand-in for Minecraft's net.minecraft.client.MouseHandler (the game can't be had here): cursor position and grab state.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    /**
     * Starts grabbed here, whereas the game's handler starts with the mouse free.
     */
    private boolean grabbed = true;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** The window's cursor callback: the pointer moved to (xpos, ypos) in window pixels (the host's client calls it). */
    void onMove(long window, double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }

    public boolean isMouseGrabbed() {
        return grabbed;
    }

    public void grabMouse() {
        grabbed = true;
    }

    public void releaseMouse() {
        grabbed = false;
    }
}
