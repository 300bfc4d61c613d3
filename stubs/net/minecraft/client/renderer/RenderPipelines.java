// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines (the game can't be had here): the pipelines and snippets the mod names, built the game's way (uniforms left out).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_PROJECTION_SNIPPET = RenderPipeline.builder().buildSnippet();
    public static final RenderPipeline.Snippet LINES_SNIPPET = RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withVertexShader("core/rendertype_lines")
            .withFragmentShader("core/rendertype_lines")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES)
            .buildSnippet();

    public static final RenderPipeline GUI_TEXTURED = named("pipeline/gui_textured");
    public static final RenderPipeline ENTITY_CUTOUT = named("pipeline/entity_cutout");
    public static final RenderPipeline ENTITY_TRANSLUCENT = named("pipeline/entity_translucent");
    public static final RenderPipeline EYES = named("pipeline/eyes");
    public static final RenderPipeline LIGHTNING = named("pipeline/lightning");

    private RenderPipelines() {
    }

    /**
     * Only a location is set, so these pipelines carry no shaders, blend or vertex format, unlike
     * Minecraft's.
     */
    private static RenderPipeline named(String location) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace(location)).build();
    }
}
