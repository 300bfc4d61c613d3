// Stand-in for Minecraft's net.minecraft.tags.TagKey (the game can't be had here): only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Names a tag of one registry; its members are filled from {@code data/<ns>/tags/<registry>/<path>.json}. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    @Override
    public String toString() { return "TagKey[" + registry.identifier() + " / " + location + "]"; }
}
