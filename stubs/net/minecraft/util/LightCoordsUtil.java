// Stand-in for Minecraft's net.minecraft.util.LightCoordsUtil (the game can't be had here): packed light coordinates.
package net.minecraft.util;

public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    public static int block(int packed) { return packed >>> 4 & 0xF; }
    public static int sky(int packed) { return packed >>> 20 & 0xF; }
}
