// Stand-in for Minecraft's net.minecraft.tags.TagKey (the game can't be had here): only the members the mod calls.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Names a tag of one registry; its members are filled from {@code data/<ns>/tags/<registry>/<path>.json}. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), TagKey::location);
    }

    /** The {@code #ns:path} form, as the tag is written in data files. */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(s -> s.startsWith("#")
                ? Identifier.read(s.substring(1)).map(id -> create(registry, id))
                : com.mojang.serialization.DataResult.error(() -> "Not a tag id: " + s), k -> "#" + k.location());
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> other) {
        return registry == other;
    }

    @Override
    public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
