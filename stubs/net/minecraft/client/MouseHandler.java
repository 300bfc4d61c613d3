// Stand-in for Minecraft's net.minecraft.client.MouseHandler (the game can't be had here): cursor position and grab state.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean grabbed = true;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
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
