// Stand-in for Minecraft's net.minecraft.network.chat.contents.PlainTextContents (the game can't be had here): only the members the mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
}
