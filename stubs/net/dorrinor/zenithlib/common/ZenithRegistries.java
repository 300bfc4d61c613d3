// Stand-in for the maker's library net.dorrinor.zenithlib.common.ZenithRegistries (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.common;

import net.dorrinor.zenithlib.stats.Stat;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.RegistryBuilder;

public final class ZenithRegistries {
    public static final ResourceKey<Registry<Stat>> STAT_REGISTRY_KEY = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("zenithlib", "stat"));
    public static final Registry<Stat> STAT_REGISTRY = new RegistryBuilder<>(STAT_REGISTRY_KEY).create();

    static {
        // The library's own stats, each starting at 0; data names them by these ids.
        for (String name : new String[] {"strength", "defense", "agility", "vitality", "spirit"}) {
            Registry.register(STAT_REGISTRY, Identifier.fromNamespaceAndPath("zenithlib", name), new Stat(0));
        }
    }

    private ZenithRegistries() {
    }
}
