/*
 * Registers a datapack registry under REGISTRY so profile JSON files decode through
 * InnerWorldProfile.CODEC; InnerWorldSeed.create later reads every entry through this key.
 */
package net.dorrinor.ascension.impl.core.innerworld;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.dorrinor.ascension.AscensionCraft;

/**
 * Registers the {@link InnerWorldProfile} datapack registry.
 */
@EventBusSubscriber(modid = "ascension")
public final class InnerWorldProfiles {

	private InnerWorldProfiles() {}

	/** The {@code ascension:inner_world_profile} datapack registry id. */
	public static final ResourceKey<Registry<InnerWorldProfile>> REGISTRY =
		ResourceKey.createRegistryKey(AscensionCraft.prefix("inner_world_profile"));

	/**
	 * NeoForge calls this static handler while building datapack registries, before any datapack
	 * loads.
	 */
	@SubscribeEvent
	public static void registerDatapackRegistries(DataPackRegistryEvent.NewRegistry event) {
		// With no network codec given, the entries are not synced to clients.
		event.dataPackRegistry(REGISTRY, InnerWorldProfile.CODEC);
	}
}
