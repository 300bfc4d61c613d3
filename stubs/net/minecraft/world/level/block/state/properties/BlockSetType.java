// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockSetType (the game can't be had here): only the name of a set of doors, plates and buttons.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType OAK = new BlockSetType("oak");
}
