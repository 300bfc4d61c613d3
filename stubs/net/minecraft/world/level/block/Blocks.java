// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the game can't be had here): the blocks the mod names, as plain entries of the block registry.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block CALCITE = register("calcite", new Block(Properties.of().strength(0.75F)));
    public static final Block BASALT = register("basalt", new Block(Properties.of().strength(1.25F, 4.2F)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Properties.of().strength(2.0F, 6.0F)));
    /**
     * Sounds like grass here, unlike Minecraft's dirt, which uses the gravel sound type.
     */
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).sound(SoundType.GRASS)));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().instabreak().noCollision().replaceable().sound(SoundType.GRASS)));
    public static final Block VINE = register("vine", new Block(Properties.of().strength(0.2F).noCollision().replaceable().sound(SoundType.GRASS)));
    /**
     * A plain block here, so it never falls, unlike Minecraft's sand, which is a falling block
     * with the sand sound type.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F)));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Properties.of().strength(0.2F)));
    /**
     * Properties here have no friction, so the ice blocks are no more slippery than stone, unlike
     * in Minecraft.
     */
    public static final Block ICE = register("ice", new Block(Properties.of().strength(0.5F).sound(SoundType.GLASS)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F).sound(SoundType.GLASS)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F).sound(SoundType.GLASS)));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(Properties.of().strength(0.2F).sound(SoundType.WOOD)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(Properties.of().strength(0.2F).sound(SoundType.WOOD)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(Properties.of().strength(0.2F).sound(SoundType.WOOD)));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().strength(100.0F).liquid(new FluidState(Fluids.WATER, true))));
    /**
     * No light emission here, unlike Minecraft's lava, which gives light level 15.
     */
    public static final Block LAVA = register("lava", new LiquidBlock(Properties.of().strength(100.0F).liquid(new FluidState(Fluids.LAVA, true))));

    private Blocks() {}

    /** Loads this class, so its entries are in the block registry. */
    public static void bootstrap() {}

    private static Block register(String name, Block block) {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)), block);
        return block;
    }
}
