/*
 * Registers the server-side data providers during data generation. The enchantment entries are
 * added first, and the lookup they produce feeds the item, biome and structure tag providers.
 */
package net.dorrinor.ascension.datagen;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.dorrinor.ascension.common.enchantments.AscEnchantments;

/** Adds the mod's data providers when the game runs in data mode. */
@EventBusSubscriber(modid = "ascension")
public class DataGenerators {

    @SubscribeEvent
    public static void gatherServerData(GatherDataEvent.Server event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        // The enchantments are bootstrapped from code and written as datapack entries; they name the
        // chakram and fist item tags that the item tag provider below writes.
        DatapackBuiltinEntriesProvider entries = generator.addProvider(true, new DatapackBuiltinEntriesProvider(
                output, event.getLookupProvider(),
                new RegistrySetBuilder().add(Registries.ENCHANTMENT, AscEnchantments::bootstrap),
                Set.of("ascension")));
        // This lookup holds the bootstrapped enchantments as well as the base registries, so the
        // tag providers resolve against registries that already contain them, unlike the event's
        // own lookup provider.
        CompletableFuture<HolderLookup.Provider> lookupProvider = entries.getRegistryProvider();

        // The first argument, true, runs each provider whenever data is gathered, and the
        // namespace set given above limits the written entries to "ascension".
        generator.addProvider(true, new AscItemTagProvider(output, lookupProvider));
        generator.addProvider(true, new AscBiomeTagProvider(output, lookupProvider));
        generator.addProvider(true, new AscStructureTagProvider(output, lookupProvider));
    }
}
