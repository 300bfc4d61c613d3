// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (the game can't be had here): the fluid in a block.
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid, boolean source) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, false);

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean isSource() { return source; }
    public boolean is(Fluid other) { return fluid == other; }
}
