// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (the game can't be had here): a pressed key.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
