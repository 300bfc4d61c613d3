/*
 * Fills the mob trait type registry through a deferred register aimed at
 * ConfigurationRegistries.MOB_TRAIT_TYPES.
 */
package net.dorrinor.ascension.configuration.mob_traits.traits;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.configuration.ConfigurationRegistries;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinitionType;

/**
 * Registers the mob trait type "ascension:cultivation".
 */
public final class AscensionTraitTypes {

    public static final DeferredRegister<MobTraitDefinitionType> MOB_TRAIT_TYPES =
            DeferredRegister.create(ConfigurationRegistries.MOB_TRAIT_TYPES, "ascension");

    /**
     * CultivationTraitDefinitionType::new runs only when registration fires, and the holder is
     * bound from then on.
     */
    public static final DeferredHolder<MobTraitDefinitionType, CultivationTraitDefinitionType> CULTIVATION_TRAIT_TYPE =
            MOB_TRAIT_TYPES.register("cultivation", CultivationTraitDefinitionType::new);

    private AscensionTraitTypes() {}

    /**
     * Call once with the mod event bus, or the type is never registered.
     */
    public static void register(IEventBus bus) {
        MOB_TRAIT_TYPES.register(bus);
    }
}
