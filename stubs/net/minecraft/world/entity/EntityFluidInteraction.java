// Stand-in for NeoForge's fluid interaction view of an entity (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidType;

/** Which fluids an entity is in (no fluid physics here: an entity is in no fluid unless the host says so). */
public class EntityFluidInteraction {
    @FunctionalInterface
    public interface FluidMatcher {
        boolean test(FluidState state, FluidType fluid, double height);
    }

    private final Entity entity;

    public EntityFluidInteraction(Entity entity) { this.entity = entity; }

    public boolean isEyeInFluidMatching(Entity entity, FluidMatcher matcher) {
        FluidType eye = entity.eyeFluidType;
        return eye != null && matcher.test(entity.level().getFluidState(entity.blockPosition()), eye, 1.0);
    }

    public boolean isInFluidMatching(Entity entity, FluidMatcher matcher) {
        FluidType in = entity.fluidType;
        return in != null && matcher.test(entity.level().getFluidState(entity.blockPosition()), in, 1.0);
    }
}
