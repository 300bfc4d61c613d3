// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (the game can't be had here): only the members the mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text this part renders to. */
    String text();
}
