// Stand-in for Minecraft's com.mojang.blaze3d.ProjectionType (the game can't be had here).
package com.mojang.blaze3d;

public enum ProjectionType {
    PERSPECTIVE,
    ORTHOGRAPHIC
}
