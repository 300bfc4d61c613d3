// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece (the game can't be had here): a piece placed from a template pool.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;
    private final int groundLevelDelta;

    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox box, int groundLevelDelta) {
        super(box);
        this.element = element;
        this.groundLevelDelta = groundLevelDelta;
    }

    public StructurePoolElement getElement() { return element; }
    public int getGroundLevelDelta() { return groundLevelDelta; }
}
