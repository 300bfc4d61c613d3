// Stand-in for Minecraft's net.minecraft.data.tags.KeyTagProvider (the game can't be had here): a tags provider whose entries are named by resource key.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;

public abstract class KeyTagProvider<T> extends TagsProvider<T, ResourceKey<T>> {
    protected KeyTagProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                             CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, registryKey, lookupProvider, modId, Function.identity());
    }
}
