// Stand-in for NeoForge's net.neoforged.neoforge.registries.DataPackRegistryEvent (NeoForge can't be had here): where mods declare datapack registries.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jspecify.annotations.Nullable;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    /** A declared datapack registry: loaded per server from {@code data/<ns>/<registry dir>/**.json} through {@code codec}. */
    public record Entry<T>(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {}

    public static class NewRegistry extends DataPackRegistryEvent {
        private final List<Entry<?>> entries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            dataPackRegistry(key, codec, null);
        }

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            dataPackRegistry(key, codec, networkCodec, builder -> {});
        }

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec, Consumer<RegistryBuilder<T>> consumer) {
            if (entries.stream().anyMatch(e -> (Object) e.key() == key)) throw new IllegalArgumentException("Duplicate datapack registry " + key.identifier());
            // The builder consumer is never called in this stub, whereas NeoForge applies it to
            // the registry builder it makes for the entry.
            entries.add(new Entry<>(key, codec, networkCodec));
        }

        public List<Entry<?>> getEntries() { return Collections.unmodifiableList(entries); }
    }
}
