// Stand-in for NeoForge's net.neoforged.neoforge.registries.datamaps.DataMapType (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A value of type {@code T} attached to elements of a registry, read from
 * {@code data/<ns>/data_maps/<registry>/<id path>.json} ({@code {"values": {"<element or #tag>": value}}}).
 */
public class DataMapType<R, T> {
    private final Identifier id;
    private final ResourceKey<Registry<R>> registryKey;
    private final Codec<T> codec;
    private final boolean synced;

    protected DataMapType(Identifier id, ResourceKey<Registry<R>> registryKey, Codec<T> codec, boolean synced) {
        this.id = id;
        this.registryKey = registryKey;
        this.codec = codec;
        this.synced = synced;
    }

    public static <R, T> Builder<R, T> builder(Identifier id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public Identifier id() { return id; }

    public ResourceKey<Registry<R>> registryKey() { return registryKey; }

    public Codec<T> codec() { return codec; }

    public boolean synced() { return synced; }

    @Override
    public String toString() { return "DataMapType[" + id + "]"; }

    public static class Builder<R, T> {
        private final Identifier id;
        private final ResourceKey<Registry<R>> registryKey;
        private final Codec<T> codec;
        private boolean synced;

        Builder(Identifier id, ResourceKey<Registry<R>> registryKey, Codec<T> codec) {
            this.id = id;
            this.registryKey = registryKey;
            this.codec = codec;
        }

        /**
         * Only the flag is kept. networkCodec and mandatory are dropped, whereas NeoForge's
         * DataMapType keeps the network codec and whether syncing is mandatory.
         */
        public Builder<R, T> synced(Codec<T> networkCodec, boolean mandatory) {
            this.synced = true;
            return this;
        }

        public DataMapType<R, T> build() { return new DataMapType<>(id, registryKey, codec, synced); }
    }
}
