/*
 * Queues the connected and evolution physique types in a deferred register for the "ascension"
 * namespace. Neither type exists in the registry until register(bus) attaches the register to the
 * mod event bus.
 */
package net.dorrinor.ascension.impl.datapack.physique;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.physique.PhysiqueType;

/**
 * Registers the physique types "ascension:connected" and "ascension:evolution".
 */
public class AscensionPhysiqueTypes {

    public static final DeferredRegister<PhysiqueType> PHYSIQUE_TYPES =
            DeferredRegister.create(TypeRegistries.PHYSIQUE_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<PhysiqueType, PhysiqueType> CONNECTED_PHYSIQUE_TYPE =
            PHYSIQUE_TYPES.register("connected", ConnectedPhysiqueType::new);
    public static final DeferredHolder<PhysiqueType, PhysiqueType> EVOLUTION_PHYSIQUE_TYPE =
            PHYSIQUE_TYPES.register("evolution", EvolutionPhysiqueType::new);

    /**
     * Must run once during mod setup, before the registry event fires, or both holders above stay
     * unbound.
     */
    public static void register(IEventBus bus) {
        PHYSIQUE_TYPES.register(bus);
    }
}
