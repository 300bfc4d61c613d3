/*
 * Generates biome tag data for the mod's eight biomes under the "ascension" namespace. It fills
 * the mod's own terrain-group tags and then adds the same biomes to vanilla tags, which let
 * standard biome checks, structure placement and spawn variants apply to them.
 */
package net.dorrinor.ascension.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.BiomeTagsProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.worldgen.biome.AscBiomes;

public class AscBiomeTagProvider extends BiomeTagsProvider {

	public AscBiomeTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
		// The namespace argument sets the mod id used for the output data pack.
		super(output, lookupProvider, "ascension");
	}

	@Override
	protected void addTags(HolderLookup.Provider provider) {
		// Mod-specific terrain groups: all three mountain-family biomes form one group, and each
		// also gets its own tag for its role as foothill, slope or peak.
		this.tag(ModTags.Biomes.MOUNTAIN_BIOMES)
				.add(new ResourceKey[]{AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS});
		this.tag(ModTags.Biomes.FOOTHILL_BIOMES).add(AscBiomes.GREYSTONE_FOOTHILLS);
		this.tag(ModTags.Biomes.MOUNTAIN_SLOPE_BIOMES).add(AscBiomes.AZURE_CLOUD_RANGE);
		this.tag(ModTags.Biomes.MOUNTAIN_PEAK_BIOMES).add(AscBiomes.HEAVENREACH_PEAKS);
		this.tag(ModTags.Biomes.FOREST_BIOMES)
				.add(new ResourceKey[]{AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS});
		this.tag(ModTags.Biomes.OPEN_COUNTRY_BIOMES).add(new ResourceKey[]{AscBiomes.VERDANT_MOOR, AscBiomes.GOLDEN_STEPPE});

		// Every mod biome joins the overworld tag; biomes left out of this and the structure tags
		// below would miss features keyed to them.
		this.tag(BiomeTags.IS_OVERWORLD).add(new ResourceKey[]{
				AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS,
				AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS,
				AscBiomes.VERDANT_MOOR, AscBiomes.GOLDEN_STEPPE
		});
		this.tag(BiomeTags.IS_MOUNTAIN).add(new ResourceKey[]{AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS});
		this.tag(BiomeTags.IS_HILL).add(AscBiomes.GREYSTONE_FOOTHILLS);
		// Azure Cloud Range is tagged as mountain, forest and taiga at once, so checks for any of
		// these match it.
		this.tag(BiomeTags.IS_FOREST).add(new ResourceKey[]{AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS});
		this.tag(BiomeTags.IS_TAIGA).add(new ResourceKey[]{AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.MISTY_WOODS});

		// All eight biomes may host mineshafts, strongholds and trial chambers.
		this.tag(BiomeTags.HAS_MINESHAFT).add(new ResourceKey[]{
				AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS,
				AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS,
				AscBiomes.VERDANT_MOOR, AscBiomes.GOLDEN_STEPPE
		});
		this.tag(BiomeTags.HAS_STRONGHOLD).add(new ResourceKey[]{
				AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS,
				AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS,
				AscBiomes.VERDANT_MOOR, AscBiomes.GOLDEN_STEPPE
		});
		this.tag(BiomeTags.HAS_TRIAL_CHAMBERS).add(new ResourceKey[]{
				AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS,
				AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS,
				AscBiomes.VERDANT_MOOR, AscBiomes.GOLDEN_STEPPE
		});
		// Only the three mountain biomes take the mountain variant of ruined portals.
		this.tag(BiomeTags.HAS_RUINED_PORTAL_MOUNTAIN).add(new ResourceKey[]{
				AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS
		});
		// Only the two highest biomes spawn cold farm-animal variants and white rabbits, and snow
		// foxes appear only in Azure Cloud Range.
		this.tag(BiomeTags.SPAWNS_COLD_VARIANT_FARM_ANIMALS).add(new ResourceKey[]{AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS});
		this.tag(BiomeTags.SPAWNS_WHITE_RABBITS).add(new ResourceKey[]{AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS});
		this.tag(BiomeTags.SPAWNS_SNOW_FOXES).add(AscBiomes.AZURE_CLOUD_RANGE);
	}
}
