/*
 * Declares resource keys for eight biomes in the mod's namespace. They are only names for registry
 * lookups and create no biome themselves.
 */
package net.dorrinor.ascension.worldgen.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.dorrinor.ascension.AscensionCraft;

/** Keys of the mod's overworld biomes. */
public class AscBiomes {
    public static final ResourceKey<Biome> GREYSTONE_FOOTHILLS = key("greystone_foothills");
    public static final ResourceKey<Biome> AZURE_CLOUD_RANGE = key("azure_cloud_range");
    public static final ResourceKey<Biome> HEAVENREACH_PEAKS = key("heavenreach_peaks");
    public static final ResourceKey<Biome> ANCIENT_GROVE = key("ancient_grove");
    public static final ResourceKey<Biome> JADEBLOOM_FOREST = key("jadebloom_forest");
    public static final ResourceKey<Biome> MISTY_WOODS = key("misty_woods");
    public static final ResourceKey<Biome> VERDANT_MOOR = key("verdant_moor");
    public static final ResourceKey<Biome> GOLDEN_STEPPE = key("golden_steppe");

    /**
     * Every key goes through the same namespace prefix, so each name here must match the
     * registered biome's path exactly.
     */
    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, AscensionCraft.prefix(name));
    }
}
