// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline (the game can't be had here): built through the game's builder, which keeps what it is given; no shader is compiled and nothing is drawn.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;
    /**
     * The copied settings are kept but nothing reads them, unlike the game's pipeline, which
     * exposes each setting through getters.
     */
    private final Builder settings;

    private RenderPipeline(Identifier location, Builder settings) {
        this.location = location;
        this.settings = settings;
    }

    /** A builder that starts from the snippets' settings, in order. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) builder.take(snippet.settings);
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + "]";
    }

    /** Settings shared by several pipelines. */
    public static final class Snippet {
        private final Builder settings;

        private Snippet(Builder settings) {
            this.settings = settings;
        }
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<String> samplers = new ArrayList<>();
        private BlendFunction blend;
        private Boolean cull;
        private Boolean writeDepth;
        private DepthTestFunction depthTest;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode vertexFormatMode;

        private Builder() {
        }

        private void take(Builder other) {
            if (other.location != null) location = other.location;
            if (other.vertexShader != null) vertexShader = other.vertexShader;
            if (other.fragmentShader != null) fragmentShader = other.fragmentShader;
            samplers.addAll(other.samplers);
            if (other.blend != null) blend = other.blend;
            if (other.cull != null) cull = other.cull;
            if (other.writeDepth != null) writeDepth = other.writeDepth;
            if (other.depthTest != null) depthTest = other.depthTest;
            if (other.vertexFormat != null) {
                vertexFormat = other.vertexFormat;
                vertexFormatMode = other.vertexFormatMode;
            }
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String shader) {
            this.vertexShader = Identifier.withDefaultNamespace(shader);
            return this;
        }

        public Builder withFragmentShader(String shader) {
            this.fragmentShader = Identifier.withDefaultNamespace(shader);
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = writeDepth;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTest) {
            this.depthTest = depthTest;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.vertexFormatMode = mode;
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.take(this);
            return new Snippet(copy);
        }

        /**
         * Never checks for missing settings, so a pipeline with no location, shaders or vertex
         * format is still built; the game's build throws IllegalStateException in that case.
         */
        public RenderPipeline build() {
            Builder copy = new Builder();
            copy.take(this);
            return new RenderPipeline(location, copy);
        }
    }
}
