// Stand-in for Minecraft's net.minecraft.network.chat.Style (the game can't be had here): only the members the mod calls.
package net.minecraft.network.chat;

/** Text style: kept as a value, never drawn. */
public record Style(Integer color, boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(null, false, false);
}
