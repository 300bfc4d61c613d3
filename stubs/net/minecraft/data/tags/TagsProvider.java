// Stand-in for Minecraft's net.minecraft.data.tags.TagsProvider (the game can't be had here): generates the tag files of one registry.
package net.minecraft.data.tags;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Collects the tags {@link #addTags} names and writes each to
 * {@code data/<ns>/tags/<registry dir>/<path>.json} under the pack output.
 */
public abstract class TagsProvider<T, E> implements DataProvider {
    protected final PackOutput output;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final String modId;
    private final Function<E, ResourceKey<T>> keyExtractor;
    protected final Map<TagKey<T>, TagAppender<E, T>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, Function<E, ResourceKey<T>> keyExtractor) {
        this.output = output;
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
        this.keyExtractor = keyExtractor;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected TagAppender<E, T> tag(TagKey<T> tag) {
        return builders.computeIfAbsent(tag, t -> new TagAppender<>(keyExtractor));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return lookupProvider.thenCompose(provider -> {
            builders.clear();
            // Nothing here checks that each entry exists in the registry, whereas Minecraft's
            // TagsProvider fails the run when a required entry is missing.
            addTags(provider);
            CompletableFuture<?>[] writes = builders.entrySet().stream().map(entry -> {
                TagKey<T> tag = entry.getKey();
                Path path = output.getOutputFolder().resolve("data").resolve(tag.location().getNamespace())
                        .resolve(Registries.tagsDirPath(registryKey)).resolve(tag.location().getPath() + ".json");
                return DataProvider.saveStable(cache, entry.getValue().toJson(), path);
            }).toArray(CompletableFuture[]::new);
            return CompletableFuture.allOf(writes);
        });
    }

    @Override
    public String getName() { return "Tags for " + registryKey.identifier() + " mod id " + modId; }
}
