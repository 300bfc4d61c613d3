// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines (the game can't be had here): the pipelines the mod names.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/gui_textured"));
    public static final RenderPipeline ENTITY_CUTOUT = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/entity_cutout"));
    public static final RenderPipeline ENTITY_TRANSLUCENT = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/entity_translucent"));
    public static final RenderPipeline EYES = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/eyes"));
    public static final RenderPipeline LIGHTNING = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/lightning"));

    private RenderPipelines() {
    }
}
