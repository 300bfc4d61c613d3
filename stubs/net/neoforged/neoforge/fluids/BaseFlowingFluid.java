// Stand-in for NeoForge's net.neoforged.neoforge.fluids.BaseFlowingFluid (NeoForge can't be had here): a fluid of a FluidType with a source and a flowing form (no flow logic).
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import org.jspecify.annotations.Nullable;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> source;
    private final Supplier<? extends Fluid> flowing;
    private final @Nullable Supplier<? extends LiquidBlock> block;

    protected BaseFlowingFluid(Properties properties) {
        super("");
        this.fluidType = properties.fluidType;
        this.source = properties.still;
        this.flowing = properties.flowing;
        this.block = properties.block;
    }

    @Override public FluidType getFluidType() { return fluidType.get(); }

    @Override public Fluid getSource() { return source.get(); }

    @Override public Fluid getFlowing() { return flowing.get(); }

    public @Nullable LiquidBlock block() { return block == null ? null : block.get(); }

    @Override public String toString() { return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(this)); }

    /**
     * Overrides nothing here, unlike NeoForge, where Source reports itself as a source with an
     * amount of 8.
     */
    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }
    }

    /**
     * Overrides nothing here, unlike NeoForge, where Flowing adds the level property to its
     * states, reads its amount from it and is never a source.
     */
    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private @Nullable Supplier<? extends LiquidBlock> block;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }
    }
}
