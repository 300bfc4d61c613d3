/*
 * Registers one requirement type whose codec decodes a RealmRequirement. It goes through a
 * deferred register in the "ascension" namespace, which register(bus) attaches to the mod event
 * bus.
 */
package net.dorrinor.ascension.impl.datapack.requirement;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.core.requirement.Requirement;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.requirement.RequirementType;
import net.dorrinor.ascension.impl.core.evolution.RealmRequirement;

/**
 * Registers the requirement type "ascension:realm".
 */
public class AscensionRequirementTypes {

    public static final DeferredRegister<RequirementType> REQUIREMENT_TYPES =
            DeferredRegister.create(TypeRegistries.REQUIREMENT_TYPE_REGISTRY, "ascension");

    /**
     * An anonymous RequirementType is enough because the type holds no state beyond the codec it
     * returns. The supplier runs only when the registry is populated.
     */
    public static final DeferredHolder<RequirementType, RequirementType> REALM = REQUIREMENT_TYPES.register("realm", () -> new RequirementType() {
        @Override
        public MapCodec<? extends Requirement> codec() {
            return RealmRequirement.MAP_CODEC;
        }
    });

    public static void register(IEventBus bus) {
        REQUIREMENT_TYPES.register(bus);
    }
}
