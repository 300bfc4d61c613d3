// Stand-in for NeoForge's net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider (NeoForge can't be had here): runs registry bootstraps and writes their entries as datapack JSON.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.HostRegistries;

/**
 * Writes each entry a bootstrap registers, in a namespace of {@code modIds}, to
 * {@code data/<ns>/<registry dir>/<path>.json}, encoded with the registry's codec.
 */
public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder builder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder builder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.builder = builder;
        this.modIds = modIds;
    }

    /** The lookup the later providers use (the entries here are written as files, not added to it). */
    public CompletableFuture<HolderLookup.Provider> getRegistryProvider() { return registries; }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(provider -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            for (RegistrySetBuilder.RegistryStub<?> stub : builder.entries()) writes.addAll(write(cache, provider, stub));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    private <T> List<CompletableFuture<?>> write(CachedOutput cache, HolderLookup.Provider provider, RegistrySetBuilder.RegistryStub<T> stub) {
        Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();
        MappedRegistry<T> scratch = new MappedRegistry<>(stub.key());
        stub.bootstrap().run(new BootstrapContext<>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                entries.put(key, value);
                return scratch.register(key, value);
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                return provider.lookupOrThrow(registryKey);
            }
        });
        Codec<T> codec = codec(stub.key());
        List<CompletableFuture<?>> writes = new ArrayList<>();
        for (Map.Entry<ResourceKey<T>, T> entry : entries.entrySet()) {
            if (!modIds.contains(entry.getKey().identifier().getNamespace())) continue;
            // Encodes with plain JsonOps and no registry context, while NeoForge encodes with the
            // lookup's serialization context (RegistryOps), which registry-aware codecs use.
            JsonElement json = codec.encodeStart(JsonOps.INSTANCE, entry.getValue()).getOrThrow();
            Path path = output.getOutputFolder().resolve("data").resolve(entry.getKey().identifier().getNamespace())
                    .resolve(Registries.elementsDirPath(stub.key())).resolve(entry.getKey().identifier().getPath() + ".json");
            writes.add(DataProvider.saveStable(cache, json, path));
        }
        return writes;
    }

    @SuppressWarnings("unchecked")
    private static <T> Codec<T> codec(ResourceKey<? extends Registry<T>> key) {
        for (DataPackRegistryEvent.Entry<?> entry : HostRegistries.dataPackRegistries()) {
            if (entry.key().equals(key)) return (Codec<T>) entry.codec();
        }
        Codec<T> vanilla = (Codec<T>) HostRegistries.vanillaCodec(key);
        if (vanilla == null) throw new IllegalStateException("No codec for datapack registry " + key.identifier());
        return vanilla;
    }

    @Override
    public String getName() { return "Registries: " + modIds; }
}
