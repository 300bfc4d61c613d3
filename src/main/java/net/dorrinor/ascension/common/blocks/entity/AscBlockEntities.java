/*
 * Registers the mod's block entity types in a deferred register attached to the mod event bus. The
 * furnace type is valid on both furnace blocks, and its supplier reads both blocks only when the
 * type is built, after block registration. register must be called with the mod event bus for the
 * type to exist at all.
 */
package net.dorrinor.ascension.common.blocks.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.common.blocks.ModBlocks;

/** The mod's block entity types. */
public class AscBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ascension");

    /** Both furnaces share the one block entity; the insight furnace only adds the preview. */
    public static final Supplier<BlockEntityType<AlchemyFurnaceBlockEntity>> ALCHEMY_FURNACE_BE =
            BLOCK_ENTITIES.register("alchemy_furnace", () -> new BlockEntityType<>(AlchemyFurnaceBlockEntity::new,
                    ModBlocks.ALCHEMY_FURNACE.get(), ModBlocks.INSIGHT_ALCHEMY_FURNACE.get()));

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
