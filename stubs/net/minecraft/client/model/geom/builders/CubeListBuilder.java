// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeListBuilder (the game can't be had here): collects a part's boxes.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.texU = u;
        this.texV = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        // Only growX is kept, so every axis grows by growX here, while Minecraft keeps each axis's
        // growth apart.
        cubes.add(new ModelPart.Cube(texU, texV, x, y, z, width, height, depth, deformation.growX()));
        return this;
    }

    public List<ModelPart.Cube> cubes() {
        return List.copyOf(cubes);
    }
}
