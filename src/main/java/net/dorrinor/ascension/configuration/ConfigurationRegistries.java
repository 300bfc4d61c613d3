/*
 * Creates two static registries of type objects and one datapack registry of trait definitions,
 * then hands each to NeoForge from the matching event. The static registries must be registered in
 * NewRegistryEvent before any DeferredRegister aimed at them, such as AscensionTraitTypes, can
 * fill them. The datapack registry decodes each trait JSON through the codec
 * MobTraitDefinitionType supplies, so the trait types have to exist before data loads.
 */
package net.dorrinor.ascension.configuration;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinition;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinitionType;
import net.dorrinor.ascension.configuration.mobs.condition.MobConfigurationConditionType;
import net.dorrinor.zenithlib.registry.RegistryHelper;

/**
 * The registries of mob configuration: the static registries of trait and condition types, and the
 * datapack registry of trait definitions, read from {@code data/<namespace>/ascension/mob_trait/*.json}.
 */
@EventBusSubscriber(modid = "ascension")
public final class ConfigurationRegistries {

    /**
     * Built when the class loads but unusable until NewRegistryEvent registers them.
     */
    public static final Registry<MobTraitDefinitionType> MOB_TRAIT_TYPES = create("mob_trait_type");
    public static final Registry<MobConfigurationConditionType> MOB_CONFIGURATION_CONDITION_TYPES = create("mob_configuration_condition_type");

    /**
     * The codec is passed as a supplier, so MOB_TRAIT_CODEC is only read when the event calls
     * codec().get().
     */
    public static final RegistryHelper.DataPackRegistry<MobTraitDefinition> MOB_TRAIT_REGISTRY = RegistryHelper.dataPackRegistry(
            "ascension", "mob_trait", () -> MobTraitDefinitionType.MOB_TRAIT_CODEC);

    private ConfigurationRegistries() {}

    private static <T> Registry<T> create(String name) {
        // The registry id comes from AscensionCraft.prefix, and no sync, default entry or other
        // builder option is set.
        return new RegistryBuilder<T>(ResourceKey.createRegistryKey(AscensionCraft.prefix(name))).create();
    }

    @SubscribeEvent
    public static void register(NewRegistryEvent event) {
        event.register(MOB_TRAIT_TYPES);
        event.register(MOB_CONFIGURATION_CONDITION_TYPES);
    }

    @SubscribeEvent
    public static void register(DataPackRegistryEvent.NewRegistry event) {
        // Only the decoding codec is given, and with this overload of dataPackRegistry the entries
        // are not synced to clients.
        event.dataPackRegistry(MOB_TRAIT_REGISTRY.key(), MOB_TRAIT_REGISTRY.codec().get());
    }
}
