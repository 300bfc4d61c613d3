/*
 * Queues the lightning and golden core tribulation types in a deferred register for the
 * "ascension" namespace. The wildcard TribulationType<?> lets types with different per-instance
 * data classes share one register. Nothing is created until register(bus) attaches the register to
 * the mod event bus.
 */
package net.dorrinor.ascension.impl.datapack.tribulation;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;

/**
 * Registers tribulation types under "ascension": "ascension:lightning" and "ascension:golden_core".
 */
public class AscensionTribulationTypes {

    public static final DeferredRegister<TribulationType<?>> TRIBULATION_TYPES =
            DeferredRegister.create(TypeRegistries.TRIBULATION_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<TribulationType<?>, TribulationType<?>> LIGHTNING_TRIBULATION =
            TRIBULATION_TYPES.register("lightning", LightningTribulationType::new);
    public static final DeferredHolder<TribulationType<?>, TribulationType<?>> GOLDEN_CORE_TRIBULATION =
            TRIBULATION_TYPES.register("golden_core", GoldenCoreTribulationType::new);

    public static void register(IEventBus bus) {
        TRIBULATION_TYPES.register(bus);
    }
}
