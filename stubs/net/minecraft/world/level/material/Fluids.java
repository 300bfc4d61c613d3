// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (the game can't be had here): the fluids the blocks name.
package net.minecraft.world.level.material;

/**
 * Minecraft also has FLOWING_WATER and FLOWING_LAVA.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");

    private Fluids() {}
}
