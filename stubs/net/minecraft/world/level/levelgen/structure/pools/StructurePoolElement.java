// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement (the game can't be had here): a template choice of a pool.
package net.minecraft.world.level.levelgen.structure.pools;

public class StructurePoolElement {
    private final StructureTemplatePool.Projection projection;

    public StructurePoolElement(StructureTemplatePool.Projection projection) { this.projection = projection; }

    public StructureTemplatePool.Projection getProjection() { return projection; }
}
