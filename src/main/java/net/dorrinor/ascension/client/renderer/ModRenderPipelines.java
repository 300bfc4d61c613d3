/*
 * Builds the mod's render pipelines as static fields and registers them all in the client's
 * pipeline registration event, then has the Iris compatibility class assign them. The four surface
 * pipelines share one snippet. They differ only by location and, for the no-depth ones, by
 * skipping the depth test. The two line pipelines reuse the game's lines snippet. ModRenderTypes
 * pairs these pipelines with textures.
 */
package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.dorrinor.ascension.AscensionCraft;

/**
 * The mod's render pipelines: translucent energy and aura surfaces, each with a variant that
 * ignores depth, and two line pipelines.
 */
@EventBusSubscriber(modid = "ascension", value = Dist.CLIENT)
public final class ModRenderPipelines {
    /**
     * The surfaces draw position, texture and colour quads (the qi coating patterns, an item's
     * atlas, or no texture for specks) through the game's textured colour shader.
     */
    private static final RenderPipeline.Snippet SURFACE_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .buildSnippet();

    /**
     * The shared snippet blends translucently and turns culling off, so both faces draw. It writes
     * no depth, so overlapping translucent layers do not reject each other. Energy and aura
     * surfaces share every setting, and their separate locations keep them distinct pipelines.
     */
    public static final RenderPipeline ENERGY_SURFACE = RenderPipeline.builder(SURFACE_SNIPPET)
            .withLocation(AscensionCraft.prefix("pipeline/energy_surface"))
            .build();
    /**
     * Skipping the depth test draws the surface even behind blocks, and like every surface it
     * writes no depth, so it does not hide what is drawn after it.
     */
    public static final RenderPipeline ENERGY_SURFACE_NO_DEPTH = RenderPipeline.builder(SURFACE_SNIPPET)
            .withLocation(AscensionCraft.prefix("pipeline/energy_surface_no_depth"))
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .build();
    public static final RenderPipeline AURA_SURFACE = RenderPipeline.builder(SURFACE_SNIPPET)
            .withLocation(AscensionCraft.prefix("pipeline/aura_surface"))
            .build();
    public static final RenderPipeline AURA_SURFACE_NO_DEPTH = RenderPipeline.builder(SURFACE_SNIPPET)
            .withLocation(AscensionCraft.prefix("pipeline/aura_surface_no_depth"))
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .build();
    // The line pipelines take the game's line shader, vertex format and blend from its snippet.
    public static final RenderPipeline LINES_NO_DEPTH = RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
            .withLocation(AscensionCraft.prefix("pipeline/lines_no_depth"))
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .build();
    /**
     * Only a location is added, so it draws with the game's line settings.
     */
    public static final RenderPipeline ENERGY_LINES = RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
            .withLocation(AscensionCraft.prefix("pipeline/energy_lines"))
            .build();

    private ModRenderPipelines() {
    }

    @SubscribeEvent
    public static void register(RegisterRenderPipelinesEvent event) {
        // Every pipeline declared above has its registerPipeline call here.
        event.registerPipeline(ENERGY_SURFACE);
        event.registerPipeline(ENERGY_SURFACE_NO_DEPTH);
        event.registerPipeline(AURA_SURFACE);
        event.registerPipeline(AURA_SURFACE_NO_DEPTH);
        event.registerPipeline(LINES_NO_DEPTH);
        event.registerPipeline(ENERGY_LINES);
        // Iris only learns about the pipelines once they exist.
        IrisPipelineCompat.assignPipelines();
    }
}
