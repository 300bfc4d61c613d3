// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart (the game can't be had here): a generated structure's pieces.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import org.jspecify.annotations.Nullable;

import java.util.List;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());

    private final @Nullable Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(@Nullable Structure structure, List<StructurePiece> pieces) { this.structure = structure; this.pieces = List.copyOf(pieces); }

    public @Nullable Structure getStructure() { return structure; }
    public boolean isValid() { return !pieces.isEmpty(); }
    public List<StructurePiece> getPieces() { return pieces; }

    public BoundingBox getBoundingBox() {
        // With no pieces this gives a one-block box at the origin, whereas the game throws an
        // IllegalStateException.
        if (pieces.isEmpty()) return new BoundingBox(0, 0, 0, 0, 0, 0);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.getBoundingBox();
            minX = Math.min(minX, b.minX()); minY = Math.min(minY, b.minY()); minZ = Math.min(minZ, b.minZ());
            maxX = Math.max(maxX, b.maxX()); maxY = Math.max(maxY, b.maxY()); maxZ = Math.max(maxZ, b.maxZ());
        }
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Template placement is game logic the host doesn't have: nothing is written. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                             BoundingBox box, ChunkPos chunkPos) {}
}
