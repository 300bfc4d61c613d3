// Stand-in for Minecraft's net.minecraft.util.Util (the game can't be had here): only the members the mod calls.
package net.minecraft.util;

public final class Util {
    private Util() {}

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
