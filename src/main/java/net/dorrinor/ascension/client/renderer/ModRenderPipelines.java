package net.dorrinor.ascension.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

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
    public static final RenderPipeline ENERGY_SURFACE = new RenderPipeline(AscensionCraft.prefix("pipeline/energy_surface"));
    public static final RenderPipeline ENERGY_SURFACE_NO_DEPTH = new RenderPipeline(AscensionCraft.prefix("pipeline/energy_surface_no_depth"));
    public static final RenderPipeline AURA_SURFACE = new RenderPipeline(AscensionCraft.prefix("pipeline/aura_surface"));
    public static final RenderPipeline AURA_SURFACE_NO_DEPTH = new RenderPipeline(AscensionCraft.prefix("pipeline/aura_surface_no_depth"));
    public static final RenderPipeline LINES_NO_DEPTH = new RenderPipeline(AscensionCraft.prefix("pipeline/lines_no_depth"));
    public static final RenderPipeline ENERGY_LINES = new RenderPipeline(AscensionCraft.prefix("pipeline/energy_lines"));

    private ModRenderPipelines() {
    }

    @SubscribeEvent
    public static void register(RegisterRenderPipelinesEvent event) {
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
