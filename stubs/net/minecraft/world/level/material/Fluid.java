// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (the game can't be had here): a kind of fluid.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    public Fluid(String name) { this.name = name; }

    /** NeoForge's link from a fluid to its type; the vanilla fluids here have none. */
    public net.neoforged.neoforge.fluids.@org.jspecify.annotations.Nullable FluidType getFluidType() { return null; }

    @Override public String toString() { return name; }
}
