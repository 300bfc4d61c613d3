// Stand-in for NeoForge's net.neoforged.neoforge.common.data.ItemTagsProvider (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.common.data;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.world.item.Item;

/** Generates item tags; entries are named by the (registered) item itself. */
public abstract class ItemTagsProvider extends TagsProvider<Item, Item> {
    protected ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, Registries.ITEM, lookupProvider, modId,
                item -> BuiltInRegistries.ITEM.getResourceKey(item).orElseThrow(() -> new IllegalStateException("Unregistered item " + item)));
    }
}
