// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (the game can't be had here): a mouse button at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
