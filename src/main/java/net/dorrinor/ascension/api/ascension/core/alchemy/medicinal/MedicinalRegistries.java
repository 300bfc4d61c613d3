/*
 * Declares the ascension data-pack registries for medicinal reaction rules and effect definitions,
 * and registers both with NeoForge when DataPackRegistryEvent.NewRegistry fires.
 * MedicinalReactionResolver reads REACTIONS through a RegistryAccess, so rules exist only after
 * this registration.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.dorrinor.zenithlib.registry.RegistryHelper;

/**
 * Synchronised medicinal data registries.
 */
@EventBusSubscriber(modid = "ascension")
public final class MedicinalRegistries {
    public static final RegistryHelper.DataPackRegistry<MedicinalReaction> REACTIONS = RegistryHelper.dataPackRegistry(
            "ascension", "alchemy/reactions", () -> MedicinalReaction.CODEC
    );
    public static final RegistryHelper.DataPackRegistry<MedicinalEffectDefinition> EFFECTS = RegistryHelper.dataPackRegistry(
            "ascension", "alchemy/effects", () -> MedicinalEffectDefinition.CODEC
    );

    private MedicinalRegistries() {
    }

    @SubscribeEvent
    public static void register(DataPackRegistryEvent.NewRegistry event) {
        // Each codec is passed both as the data codec and as the network codec, so entries reach
        // clients in the same shape they are loaded from data packs.
        event.dataPackRegistry(REACTIONS.key(), REACTIONS.codec().get(), REACTIONS.codec().get());
        event.dataPackRegistry(EFFECTS.key(), EFFECTS.codec().get(), EFFECTS.codec().get());
    }
}
