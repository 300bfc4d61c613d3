// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid (the game can't be had here): a fluid with a source and a flowing form (no flow logic).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    protected FlowingFluid(String name) { super(name); }

    public abstract Fluid getSource();

    public abstract Fluid getFlowing();

    /**
     * The falling flag is ignored here, whereas the game sets it on the state it returns.
     */
    public FluidState getSource(boolean falling) { return new FluidState(getSource(), true); }
}
