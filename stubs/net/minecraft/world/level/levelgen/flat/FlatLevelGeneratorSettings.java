// Stand-in for Minecraft's net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings (the game can't be had here): the layers of a flat world.
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.state.BlockState;

import java.util.List;

public class FlatLevelGeneratorSettings {
    private final List<BlockState> layers;

    /** Layers from the bottom of the world up. */
    public FlatLevelGeneratorSettings(List<BlockState> layers) { this.layers = List.copyOf(layers); }

    public List<BlockState> getLayers() { return layers; }
}
