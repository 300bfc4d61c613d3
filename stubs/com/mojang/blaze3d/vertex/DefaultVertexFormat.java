// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat (the game can't be had here): the vertex layouts the mod's pipelines name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");

    private DefaultVertexFormat() {
    }
}
