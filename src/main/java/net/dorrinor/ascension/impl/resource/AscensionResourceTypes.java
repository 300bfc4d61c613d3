/*
 * Creates the resource type registry itself and fills it with the qi and stamina types. The
 * registry is built statically, handed to NeoForge through onNewRegistry, and populated by the
 * deferred register once register(bus) attaches it, so both the event handler and the register
 * call are needed. Each ResourceType reads and writes an amount on a living entity.
 */
package net.dorrinor.ascension.impl.resource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegistryBuilder;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.capabilities.CoreCapabilities;
import net.dorrinor.ascension.api.ascension.capabilities.EntityQiProvider;
import net.dorrinor.ascension.api.ascension.core.resource.ResourceType;
import net.dorrinor.ascension.impl.resource.stamina.StaminaService;

/**
 * The resources transactions can move, by id: "ascension:qi" (the entity's qi) and
 * "ascension:stamina".
 */
@EventBusSubscriber(modid = "ascension")
public final class AscensionResourceTypes {

    /**
     * Built when the class loads, but usable as a registry only after NewRegistryEvent has
     * registered it.
     */
    public static final Registry<ResourceType> RESOURCE_TYPE_REGISTRY =
            new RegistryBuilder<ResourceType>(ResourceKey.createRegistryKey(AscensionCraft.prefix("resource_type"))).create();

    public static final DeferredRegister<ResourceType> RESOURCE_TYPES = DeferredRegister.create(RESOURCE_TYPE_REGISTRY, "ascension");

    public static final DeferredHolder<ResourceType, ResourceType> QI = RESOURCE_TYPES.register("qi", QiResourceType::new);
    public static final DeferredHolder<ResourceType, ResourceType> STAMINA = RESOURCE_TYPES.register("stamina", StaminaService.StaminaResourceType::new);

    private AscensionResourceTypes() {}

    @SubscribeEvent
    public static void onNewRegistry(NewRegistryEvent event) {
        event.register(RESOURCE_TYPE_REGISTRY);
    }

    public static void register(IEventBus bus) {
        RESOURCE_TYPES.register(bus);
    }

    /** The qi the entity's qi capability holds. */
    private static final class QiResourceType implements ResourceType {
        /**
         * Returns null when the entity lacks the qi capability. Every method below checks for that
         * case and treats such an entity as holding 0 of a 0 maximum, ignoring writes.
         */
        private static EntityQiProvider qi(LivingEntity entity) {
            return entity.getCapability(CoreCapabilities.ASCENSION_ENTITY_QI_PROVIDER);
        }

        @Override public boolean supports(LivingEntity entity) { return qi(entity) != null; }
        @Override public double getAmount(LivingEntity entity) { EntityQiProvider qi = qi(entity); return qi == null ? 0.0 : qi.getQi(); }
        @Override public double getMaximum(LivingEntity entity) { EntityQiProvider qi = qi(entity); return qi == null ? 0.0 : qi.getMaxQi(); }

        @Override
        public void setAmount(LivingEntity entity, double amount) {
            EntityQiProvider qi = qi(entity);
            if (qi != null) qi.setQi(amount);
        }
    }
}
