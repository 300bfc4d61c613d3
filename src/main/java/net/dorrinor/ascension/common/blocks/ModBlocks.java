/*
 * Declares every block of the mod as a static DeferredBlock on one "ascension" block register, and
 * queues a matching block item on ModItems.ITEMS for each block made through withItem or furnace.
 * Static fields initialize in textual order, so the register must exist before the first helper
 * runs, and each plank block must be declared before the stairs built from it. Nothing reaches the
 * game until register attaches BLOCKS to the mod event bus, and the queued block items appear only
 * if ModItems.ITEMS is attached as well.
 */
package net.dorrinor.ascension.common.blocks;

import java.util.Optional;
import java.util.function.Function;

import net.dorrinor.ascension.common.blocks.spirit_stone.SpiritStoneCluster;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TintedParticleLeavesBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.neoforged.bus.api.IEventBus;
import net.dorrinor.ascension.AscensionCraft;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.common.blocks.alchemy.AlchemyFurnaceBlock;
import net.dorrinor.ascension.common.fluids.AscFluidTypes;
import net.dorrinor.ascension.common.item.geckolibblockitems.AlchemyFurnaceItem;
import net.dorrinor.ascension.common.item.ModItems;

/** The mod's blocks; each but the liquid gets a block item in ModItems. */
public class ModBlocks {
    /**
     * Must stay the first field: every later initializer calls registerBlock on it during class
     * initialization, and if it were declared below them it would still be null then and the class
     * would fail to load.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ascension");

    /** The springs of the inner world are filled with it. */
    public static final DeferredBlock<LiquidBlock> LIQUIFIED_SPIRITUAL_QI_BLOCK = BLOCKS.registerBlock("liquified_spiritual_qi",
            p -> new LiquidBlock(AscFluidTypes.LIQUIFIED_SPIRITUAL_QI.get(), p),
            BlockBehaviour.Properties.of().noCollision().strength(100.0F).noLootTable().replaceable());

    // Ironwood
    public static final DeferredBlock<RotatedPillarBlock> IRONWOOD_LOG = log("ironwood_log");
    /**
     * The log, wood and both stripped variants are RotatedPillarBlocks, so each takes its axis
     * from the face it is placed against.
     */
    public static final DeferredBlock<RotatedPillarBlock> IRONWOOD_WOOD = log("ironwood_wood");
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_IRONWOOD_LOG = log("stripped_ironwood_log");
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_IRONWOOD_WOOD = log("stripped_ironwood_wood");
    public static final DeferredBlock<Block> IRONWOOD_PLANKS = planks("ironwood_planks");
    public static final DeferredBlock<TintedParticleLeavesBlock> IRONWOOD_LEAVES = leaves("ironwood_leaves");
    public static final DeferredBlock<SaplingBlock> IRONWOOD_SAPLING = sapling("ironwood");
    /**
     * The planks field is read here, at class initialization, so IRONWOOD_PLANKS must stay above
     * this line. If it were declared later, the stairs would capture null and fail when their
     * factory runs.
     */
    public static final DeferredBlock<StairBlock> IRONWOOD_STAIRS = stairs("ironwood_stairs", IRONWOOD_PLANKS);
    /**
     * Each call to wood() builds a new Properties object, so the noOcclusion and noCollision added
     * on the lines below change only the block they are written for.
     */
    public static final DeferredBlock<SlabBlock> IRONWOOD_SLAB = withItem("ironwood_slab", SlabBlock::new, wood());
    public static final DeferredBlock<FenceBlock> IRONWOOD_FENCE = withItem("ironwood_fence", FenceBlock::new, wood());
    public static final DeferredBlock<FenceGateBlock> IRONWOOD_FENCE_GATE = withItem("ironwood_fence_gate", p -> new FenceGateBlock(WoodType.OAK, p), wood());
    /**
     * With the oak block set type, doors, trapdoors, plates and buttons take oak's sounds, and the
     * door and trapdoor open by hand.
     */
    public static final DeferredBlock<DoorBlock> IRONWOOD_DOOR = withItem("ironwood_door", p -> new DoorBlock(BlockSetType.OAK, p), wood().noOcclusion());
    public static final DeferredBlock<TrapDoorBlock> IRONWOOD_TRAPDOOR = withItem("ironwood_trapdoor", p -> new TrapDoorBlock(BlockSetType.OAK, p), wood().noOcclusion());
    public static final DeferredBlock<PressurePlateBlock> IRONWOOD_PRESSURE_PLATE = withItem("ironwood_pressure_plate", p -> new PressurePlateBlock(BlockSetType.OAK, p), wood().noCollision());
    /**
     * The 30 is the number of ticks the button stays pressed, 1.5 seconds at 20 ticks a second.
     */
    public static final DeferredBlock<ButtonBlock> IRONWOOD_BUTTON = withItem("ironwood_button", p -> new ButtonBlock(BlockSetType.OAK, 30, p), wood().noCollision());

    // Peach
    public static final DeferredBlock<RotatedPillarBlock> PEACH_LOG = log("peach_log");
    public static final DeferredBlock<RotatedPillarBlock> PEACH_WOOD = log("peach_wood");
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_PEACH_LOG = log("stripped_peach_log");
    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_PEACH_WOOD = log("stripped_peach_wood");
    public static final DeferredBlock<Block> PEACH_PLANKS = planks("peach_planks");
    public static final DeferredBlock<TintedParticleLeavesBlock> PEACH_LEAVES = leaves("peach_leaves");
    public static final DeferredBlock<SaplingBlock> PEACH_SAPLING = sapling("peach");
    public static final DeferredBlock<StairBlock> PEACH_STAIRS = stairs("peach_stairs", PEACH_PLANKS);
    public static final DeferredBlock<SlabBlock> PEACH_SLAB = withItem("peach_slab", SlabBlock::new, wood());
    public static final DeferredBlock<FenceBlock> PEACH_FENCE = withItem("peach_fence", FenceBlock::new, wood());
    public static final DeferredBlock<FenceGateBlock> PEACH_FENCE_GATE = withItem("peach_fence_gate", p -> new FenceGateBlock(WoodType.OAK, p), wood());
    public static final DeferredBlock<DoorBlock> PEACH_DOOR = withItem("peach_door", p -> new DoorBlock(BlockSetType.OAK, p), wood().noOcclusion());
    public static final DeferredBlock<TrapDoorBlock> PEACH_TRAPDOOR = withItem("peach_trapdoor", p -> new TrapDoorBlock(BlockSetType.OAK, p), wood().noOcclusion());
    public static final DeferredBlock<PressurePlateBlock> PEACH_PRESSURE_PLATE = withItem("peach_pressure_plate", p -> new PressurePlateBlock(BlockSetType.OAK, p), wood().noCollision());
    public static final DeferredBlock<ButtonBlock> PEACH_BUTTON = withItem("peach_button", p -> new ButtonBlock(BlockSetType.OAK, 30, p), wood().noCollision());

    /**
     * noOcclusion stops the cluster from culling the faces of the blocks next to it.
     */
    public static final DeferredBlock<SpiritStoneCluster> SPIRIT_STONE_CLUSTER = withItem("spirit_stone_cluster", SpiritStoneCluster::new,
            BlockBehaviour.Properties.of().strength(1.5F).noOcclusion());

    // Alchemy furnaces: the insight furnace also previews the pills a batch will give.
    public static final DeferredBlock<AlchemyFurnaceBlock> ALCHEMY_FURNACE = furnace("alchemy_furnace");
    /**
     * Both furnaces use the same block class and the same properties. In this code, only their
     * registry names tell them apart.
     */
    public static final DeferredBlock<AlchemyFurnaceBlock> INSIGHT_ALCHEMY_FURNACE = furnace("insight_alchemy_furnace");

    /**
     * Registers its own AlchemyFurnaceItem under the block's name, in place of the plain block
     * item that withItem would give.
     */
    private static DeferredBlock<AlchemyFurnaceBlock> furnace(String name) {
        DeferredBlock<AlchemyFurnaceBlock> block = BLOCKS.registerBlock(name, AlchemyFurnaceBlock::new,
                BlockBehaviour.Properties.of().strength(3.5F).noOcclusion());
        // block.get() is inside the item factory, so it is read only when the item is built during
        // item registration, after the block registry has been filled.
        ModItems.ITEMS.registerItem(name, p -> new AlchemyFurnaceItem(block.get(), p));
        return block;
    }

    /**
     * Hardness 2 and blast resistance 3, with wood sounds. A fresh object is returned on every
     * call, so callers can add to it freely.
     */
    private static BlockBehaviour.Properties wood() {
        return BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD);
    }

    private static DeferredBlock<RotatedPillarBlock> log(String name) {
        return withItem(name, RotatedPillarBlock::new, wood());
    }

    private static DeferredBlock<Block> planks(String name) {
        return withItem(name, Block::new, wood());
    }

    private static DeferredBlock<TintedParticleLeavesBlock> leaves(String name) {
        // The 0.01F is the leaf particle chance. randomTicks lets the leaves run their random-tick
        // behaviour, and noOcclusion keeps neighbouring faces drawn through them.
        return withItem(name, p -> new TintedParticleLeavesBlock(0.01F, p),
                BlockBehaviour.Properties.of().strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion());
    }

    /** The {@code <wood>_sapling}, growing into the configured feature {@code ascension:<wood>_tree}. */
    private static DeferredBlock<SaplingBlock> sapling(String wood) {
        // TreeGrower takes a name, a mega-tree feature, a normal tree feature and a flowering
        // feature; only the normal feature is set. For example, sapling("peach") registers
        // "peach_sapling", and its grower points at the configured feature whose path is
        // "peach_tree".
        TreeGrower grower = new TreeGrower(AscensionCraft.prefix(wood).toString(), Optional.empty(),
                Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE, AscensionCraft.prefix(wood + "_tree"))), Optional.empty());
        // noCollision and instabreak let players walk through the sapling and break it in one hit,
        // and randomTicks is what drives its growth toward the tree.
        return withItem(wood + "_sapling", p -> new SaplingBlock(grower, p), BlockBehaviour.Properties.of().noCollision().randomTicks().instabreak().sound(SoundType.GRASS));
    }

    private static DeferredBlock<StairBlock> stairs(String name, DeferredBlock<Block> base) {
        // base.get() runs only when the stair block is constructed. The planks were queued earlier
        // on the same register, so they already exist by then, and the stairs copy their default
        // state.
        return withItem(name, p -> new StairBlock(base.get().defaultBlockState(), p), wood());
    }

    private static <B extends Block> DeferredBlock<B> withItem(String name, Function<BlockBehaviour.Properties, B> factory, BlockBehaviour.Properties properties) {
        // The block and its plain block item share one name. The returned DeferredBlock stays
        // unresolved until the register fires.
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, properties);
        ModItems.ITEMS.registerSimpleBlockItem(block);
        return block;
    }

    public static void register(IEventBus modEventBus) {
        // Must be called with the mod event bus during mod construction. This call is also what
        // triggers class initialization, which queues every block and block item above.
        BLOCKS.register(modEventBus);
    }
}
