// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.WoodType (the game can't be had here): only the name and block set of a wood.
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name, BlockSetType setType) {
    public static final WoodType OAK = new WoodType("oak", BlockSetType.OAK);
}
