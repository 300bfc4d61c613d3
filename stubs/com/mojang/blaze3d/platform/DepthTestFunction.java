// Stand-in for Minecraft's com.mojang.blaze3d.platform.DepthTestFunction (the game can't be had here): the depth tests the mod names.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST,
    LEQUAL_DEPTH_TEST
}
