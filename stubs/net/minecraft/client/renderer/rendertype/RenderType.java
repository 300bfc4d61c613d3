// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType (the game can't be had here): a named way of drawing, a pipeline and a texture.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class RenderType {
    private final String name;
    private final RenderPipeline pipeline;
    private final @Nullable Identifier texture;

    private RenderType(String name, RenderPipeline pipeline, @Nullable Identifier texture) {
        this.name = name;
        this.pipeline = pipeline;
        this.texture = texture;
    }

    public static RenderType create(String name, RenderPipeline pipeline, @Nullable Identifier texture) {
        return new RenderType(name, pipeline, texture);
    }

    public String name() {
        return name;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public @Nullable Identifier texture() {
        return texture;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + (texture == null ? "" : ", " + texture) + "]";
    }
}
