// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat (the game can't be had here): a named vertex layout, no elements.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]";
    }

    public enum Mode {
        LINES,
        QUADS
    }
}
