/*
 * Declares the liquified spiritual qi fluid as one FluidType plus a source fluid and a flowing
 * fluid, all in two deferred registers under the "ascension" namespace. Both fluids are built from
 * the same properties(), which ties the type, both fluid holders and the block held in ModBlocks
 * together, so each form can reach the other. register must be called with the mod event bus
 * before any of these holders is resolved.
 */
package net.dorrinor.ascension.common.fluids;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.dorrinor.ascension.common.blocks.ModBlocks;

/** Liquified spiritual qi: its fluid type, its source and flowing fluids (its block is in ModBlocks). */
public class AscFluidTypes {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "ascension");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "ascension");

    public static final DeferredHolder<FluidType, FluidType> LIQUIFIED_SPIRITUAL_QI_TYPE =
            FLUID_TYPES.register("liquified_spiritual_qi", () -> new FluidType(FluidType.Properties.create()));

    /**
     * The supplier names both fluid holders before they hold values; this works because the
     * holders exist from class initialisation and the supplier only runs during registration.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIQUIFIED_SPIRITUAL_QI =
            FLUIDS.register("liquified_spiritual_qi", () -> new BaseFlowingFluid.Source(AscFluidTypes.properties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_LIQUIFIED_SPIRITUAL_QI =
            FLUIDS.register("flowing_liquified_spiritual_qi", () -> new BaseFlowingFluid.Flowing(AscFluidTypes.properties()));

    /**
     * Built anew for each fluid, and given holders rather than resolved values, so building the
     * source does not need the flowing fluid or the block to exist yet.
     */
    private static BaseFlowingFluid.Properties properties() {
        return new BaseFlowingFluid.Properties(LIQUIFIED_SPIRITUAL_QI_TYPE, LIQUIFIED_SPIRITUAL_QI, FLOWING_LIQUIFIED_SPIRITUAL_QI)
                .block(ModBlocks.LIQUIFIED_SPIRITUAL_QI_BLOCK);
    }

    /**
     * Both registers must be attached, since a fluid whose type was never registered would have no
     * valid FluidType.
     */
    public static void register(IEventBus modEventBus) {
        FLUID_TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}
