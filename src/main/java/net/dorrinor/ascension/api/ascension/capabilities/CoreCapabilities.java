/*
 * Defines two entity capabilities and attaches a provider for both to every registered entity type
 * when capabilities are registered. Both providers return the same object, the LivingEntityData
 * held in the entity's ENTITY_DATA attachment, so that class has to satisfy both provider
 * interfaces. Callers query with no context (Void) and get null for anything that is not a
 * LivingEntity.
 */
package net.dorrinor.ascension.api.ascension.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreAttachments;

/**
 * Entity capabilities through which other code reaches a living entity's cultivation data and qi.
 * Both are served by the entity's CoreAttachments.ENTITY_DATA attachment.
 */
@EventBusSubscriber(modid = "ascension")
public final class CoreCapabilities {

    /**
     * A Void capability takes no side or context argument; it is looked up by the id
     * ascension:entity_data.
     */
    public static final EntityCapability<AscensionEntityDataProvider, Void> ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY =
            EntityCapability.createVoid(AscensionCraft.prefix("entity_data"), AscensionEntityDataProvider.class);

    public static final EntityCapability<EntityQiProvider, Void> ASCENSION_ENTITY_QI_PROVIDER =
            EntityCapability.createVoid(AscensionCraft.prefix("entity_qi"), EntityQiProvider.class);

    private CoreCapabilities() {}

    /**
     * Every entity type gets both; non-living entities answer null.
     */
    @SubscribeEvent
    public static void register(RegisterCapabilitiesEvent event) {
        // The loop covers every entity type in the registry, living or not; the instanceof check
        // in each provider sorts them out per entity.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // getData creates the attachment with its default factory if the entity has none yet,
            // so a living entity always yields non-null data.
            event.registerEntity(ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY, type,
                    (entity, context) -> entity instanceof LivingEntity living ? living.getData(CoreAttachments.ENTITY_DATA) : null);
            event.registerEntity(ASCENSION_ENTITY_QI_PROVIDER, type,
                    (entity, context) -> entity instanceof LivingEntity living ? living.getData(CoreAttachments.ENTITY_DATA) : null);
        }
    }
}
