// Stand-in for the maker's library net.dorrinor.zenithlib.registry.RegistryHelper (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.registry;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RegistryHelper {
    private RegistryHelper() {
    }

    /** A datapack registry named {@code namespace:path}, loaded by the host as its registration event says. */
    public static <T> DataPackRegistry<T> dataPackRegistry(String namespace, String path, Supplier<Codec<T>> codec) {
        return new DataPackRegistry<>(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath(namespace, path)), codec);
    }

    /** The key and element codec of a datapack registry, to register it with and look it up by. */
    public record DataPackRegistry<T>(ResourceKey<Registry<T>> key, Supplier<Codec<T>> codec) {
        public Registry<T> get(RegistryAccess access) {
            return access.lookupOrThrow(key);
        }
    }
}
