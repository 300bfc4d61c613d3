// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline (the game can't be had here): a named pipeline, no shader.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;

    public RenderPipeline(Identifier location) {
        this.location = location;
    }

    public Identifier getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }
}
