// Stand-in for Minecraft's net.minecraft.client.resources.model.geometry.BakedQuad (the game can't be had here): four posed, textured corners.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

public final class BakedQuad {
    private final Vector3fc[] positions;
    private final long[] packedUvs;
    private final Direction direction;
    private final MaterialInfo materialInfo;

    /** Corners and their packed uvs (see UVPair.pack), four each. */
    public BakedQuad(Vector3fc[] positions, long[] packedUvs, Direction direction, MaterialInfo materialInfo) {
        this.positions = positions.clone();
        this.packedUvs = packedUvs.clone();
        this.direction = direction;
        this.materialInfo = materialInfo;
    }

    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    public long packedUV(int vertex) {
        return packedUvs[vertex];
    }

    public Direction direction() {
        return direction;
    }

    public MaterialInfo materialInfo() {
        return materialInfo;
    }

    public record MaterialInfo(TextureAtlasSprite sprite) {
    }
}
