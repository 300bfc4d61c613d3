// Stand-in for Minecraft's net.minecraft.tags.BiomeTags (the game can't be had here): only the tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> HAS_MINESHAFT = create("has_mineshaft");
    public static final TagKey<Biome> HAS_RUINED_PORTAL_MOUNTAIN = create("has_ruined_portal_mountain");
    public static final TagKey<Biome> HAS_STRONGHOLD = create("has_stronghold");
    public static final TagKey<Biome> HAS_TRIAL_CHAMBERS = create("has_trial_chambers");
    public static final TagKey<Biome> IS_FOREST = create("is_forest");
    public static final TagKey<Biome> IS_HILL = create("is_hill");
    public static final TagKey<Biome> IS_MOUNTAIN = create("is_mountain");
    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld");
    public static final TagKey<Biome> IS_TAIGA = create("is_taiga");
    public static final TagKey<Biome> SPAWNS_COLD_VARIANT_FARM_ANIMALS = create("spawns_cold_variant_farm_animals");
    public static final TagKey<Biome> SPAWNS_SNOW_FOXES = create("spawns_snow_foxes");
    public static final TagKey<Biome> SPAWNS_WHITE_RABBITS = create("spawns_white_rabbits");

    private BiomeTags() {}

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
