// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock (the game can't be had here): a fluid's block.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    public LiquidBlock(Properties properties) { super(properties); }

    /** The block of a fluid: its state holds the fluid's source. */
    public LiquidBlock(net.minecraft.world.level.material.FlowingFluid fluid, Properties properties) {
        // No level property here, unlike Minecraft's 0 to 15 LEVEL.
        super(properties.liquid(fluid.getSource(false)));
    }
}
