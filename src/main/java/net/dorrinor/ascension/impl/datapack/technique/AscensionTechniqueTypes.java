/*
 * Queues the simple, connected and alchemy technique types in a deferred register for the
 * "ascension" namespace. register(bus) must attach it to the mod event bus before any holder
 * resolves.
 */
package net.dorrinor.ascension.impl.datapack.technique;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.technique.TechniqueType;

/**
 * Registers the technique types "ascension:simple", "ascension:connected" and "ascension:alchemy".
 */
public class AscensionTechniqueTypes {

    public static final DeferredRegister<TechniqueType> TECHNIQUE_TYPES =
            DeferredRegister.create(TypeRegistries.TECHNIQUE_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<TechniqueType, TechniqueType> SIMPLE_TECHNIQUE_TYPE =
            TECHNIQUE_TYPES.register("simple", SimpleTechniqueType::new);
    public static final DeferredHolder<TechniqueType, TechniqueType> CONNECTED_TECHNIQUE_TYPE =
            TECHNIQUE_TYPES.register("connected", ConnectedTechniqueType::new);
    /**
     * Unlike the other two holders, this one is typed to AlchemyTechniqueType, so get() returns
     * the concrete type without a cast.
     */
    public static final DeferredHolder<TechniqueType, AlchemyTechniqueType> ALCHEMY_TECHNIQUE_TYPE =
            TECHNIQUE_TYPES.register("alchemy", AlchemyTechniqueType::new);

    public static void register(IEventBus bus) {
        TECHNIQUE_TYPES.register(bus);
    }
}
