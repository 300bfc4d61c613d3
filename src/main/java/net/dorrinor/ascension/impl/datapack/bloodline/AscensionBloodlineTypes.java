/*
 * Defers the three bloodline types into the bloodline type registry, each built by its no-argument
 * constructor. register must be called with the mod event bus for the entries to exist.
 */
package net.dorrinor.ascension.impl.datapack.bloodline;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.bloodline.BloodlineType;

/**
 * Registers the bloodline types "ascension:simple", "ascension:connected" and "ascension:evolution".
 */
public class AscensionBloodlineTypes {

    /**
     * Entries go into TypeRegistries.BLOODLINE_TYPE_REGISTRY under the "ascension" namespace.
     */
    public static final DeferredRegister<BloodlineType> BLOODLINE_TYPES =
            DeferredRegister.create(TypeRegistries.BLOODLINE_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<BloodlineType, BloodlineType> SIMPLE_BLOODLINE_TYPE =
            BLOODLINE_TYPES.register("simple", SimpleBloodlineType::new);
    public static final DeferredHolder<BloodlineType, BloodlineType> CONNECTED_BLOODLINE_TYPE =
            BLOODLINE_TYPES.register("connected", ConnectedBloodlineType::new);
    public static final DeferredHolder<BloodlineType, BloodlineType> EVOLUTION_BLOODLINE_TYPE =
            BLOODLINE_TYPES.register("evolution", EvolutionBloodlineType::new);

    /**
     * Must receive the mod event bus so the three holders resolve after registration.
     */
    public static void register(IEventBus bus) {
        BLOODLINE_TYPES.register(bus);
    }
}
