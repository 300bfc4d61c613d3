// Stand-in for Minecraft's net.minecraft.core.RegistryCodecs (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    /**
     * A set of elements of a static registry, written {@code "#ns:tag"}, {@code "ns:id"} or a list of ids.
     * Tag members are read when the set is used, so tags loaded later are seen.
     */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        Codec<Either<String, List<Identifier>>> raw = Codec.either(Codec.STRING, Identifier.CODEC.listOf());
        return raw.flatXmap(either -> either.map(
                string -> string.startsWith("#")
                        ? Identifier.read(string.substring(1)).flatMap(id -> registry(key).map(r -> (HolderSet<E>) r.getOrThrow(TagKey.create(key, id))))
                        : Identifier.read(string).flatMap(id -> direct(key, List.of(id))),
                ids -> direct(key, ids)),
                set -> set.unwrapKey().<DataResult<Either<String, List<Identifier>>>>map(tag -> DataResult.success(Either.left("#" + tag.location())))
                        .orElseGet(() -> {
                            List<Identifier> ids = new ArrayList<>();
                            for (Holder<E> holder : set) {
                                if (holder.unwrapKey().isEmpty()) return DataResult.error(() -> "Unregistered element in " + key.identifier());
                                ids.add(holder.unwrapKey().get().identifier());
                            }
                            return DataResult.success(Either.right(ids));
                        }));
    }

    @SuppressWarnings("unchecked")
    private static <E> DataResult<Registry<E>> registry(ResourceKey<? extends Registry<E>> key) {
        // Only the built-in registries are searched, whatever ops the codec runs with. The game
        // reaches registries through the RegistryOps it is given, so ids of datapack registries
        // resolve there but decode as an unknown registry here.
        Registry<E> registry = (Registry<E>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
        return registry != null ? DataResult.success(registry) : DataResult.error(() -> "Unknown registry " + key.identifier());
    }

    private static <E> DataResult<HolderSet<E>> direct(ResourceKey<? extends Registry<E>> key, List<Identifier> ids) {
        return registry(key).flatMap(registry -> {
            List<Holder<E>> holders = new ArrayList<>();
            for (Identifier id : ids) {
                var holder = registry.get(id);
                if (holder.isEmpty()) return DataResult.error(() -> "Unknown element " + id + " of " + key.identifier());
                holders.add(holder.get());
            }
            return DataResult.success(HolderSet.direct(holders));
        });
    }
}
