package net.dorrinor.ascension.impl.core.innerworld;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * One inner-world aesthetic + generation theme, bound to a cultivation
 * path. A data-driven registry ({@link InnerWorldProfiles}); a datapack adds
 * a new path's look by dropping a JSON. One profile carries MULTIPLE
 * {@link Variant}s — each its own palette + terrain + wild feature set.
 *
 * @param path             which cultivation path this themes
 * @param weightMultiplier multiplier on the path's share when rolling themes
 *                         (defaults to 1.0)
 */
public record InnerWorldProfile(Identifier path, double weightMultiplier,
                                List<InnerWorldProfile.Variant> variants) {

	/** Registry-name codec for blocks, shared by every nested codec. */
	private static final Codec<Block> BLOCK = BuiltInRegistries.BLOCK.byNameCodec();

	/**
	 * Only "path" and "variants" are required; "weight_multiplier" falls back to 1.0. An empty
	 * "variants" list still decodes, and InnerWorldSeed skips such profiles when rolling themes.
	 */
	public static final Codec<InnerWorldProfile> CODEC =
		RecordCodecBuilder.create(i -> i.group(
			Identifier.CODEC.fieldOf("path").forGetter(InnerWorldProfile::path),
			Codec.DOUBLE.optionalFieldOf("weight_multiplier", 1.0)
				.forGetter(InnerWorldProfile::weightMultiplier),
			Variant.CODEC.listOf().fieldOf("variants")
				.forGetter(InnerWorldProfile::variants)
		).apply(i, InnerWorldProfile::new));

	/** A decoration block with its placement {@code chance}. */
	public record Decor(Block block, double chance) {
		/**
		 * Both fields are required. Chance is not range-checked here.
		 */
		public static final Codec<Decor> CODEC = RecordCodecBuilder.create(i -> i.group(
			BLOCK.fieldOf("block").forGetter(Decor::block),
			Codec.DOUBLE.fieldOf("chance").forGetter(Decor::chance)
		).apply(i, Decor::new));
	}

	/**
	 * Only "top" is required. Sub, stone and deep default to dirt, stone and deepslate, and bands
	 * and decor default to empty lists.
	 */
	public record Palette(Block top, Block sub, Block stone, Block deep,
						  List<Block> bands, List<Decor> decor) {
		public static final Codec<Palette> CODEC = RecordCodecBuilder.create(i -> i.group(
			BLOCK.fieldOf("top").forGetter(Palette::top),
			BLOCK.optionalFieldOf("sub", Blocks.DIRT).forGetter(Palette::sub),
			BLOCK.optionalFieldOf("stone", Blocks.STONE).forGetter(Palette::stone),
			BLOCK.optionalFieldOf("deep", Blocks.DEEPSLATE).forGetter(Palette::deep),
			BLOCK.listOf().optionalFieldOf("bands", List.of()).forGetter(Palette::bands),
			Decor.CODEC.listOf().optionalFieldOf("decor", List.of()).forGetter(Palette::decor)
		).apply(i, Palette::new));
	}

	/**
	 * Surface shaping settings of a variant.
	 *
	 * @param offset    height offset
	 * @param amplitude height amplitude
	 * @param frequency horizontal frequency
	 * @param terrace   terrace setting (0 = none)
	 */
	public record Terrain(double offset, double amplitude, double frequency, int terrace) {
		/**
		 * Same values as the codec's field defaults, so omitting "terrain" and giving an empty
		 * object decode alike. Change both together.
		 */
		public static final Terrain DEFAULT = new Terrain(0, 28.0, 1.0, 0);
		public static final Codec<Terrain> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.DOUBLE.optionalFieldOf("offset", 0.0).forGetter(Terrain::offset),
			Codec.DOUBLE.optionalFieldOf("amplitude", 28.0).forGetter(Terrain::amplitude),
			Codec.DOUBLE.optionalFieldOf("frequency", 1.0).forGetter(Terrain::frequency),
			Codec.INT.optionalFieldOf("terrace", 0).forGetter(Terrain::terrace)
		).apply(i, Terrain::new));
	}

	/**
	 * How a profile steers a plot's field Qi.
	 *
	 * @param capacity base field Qi capacity
	 * @param regen    base regen toward capacity
	 * @param affinity Qi affinity multiplier
	 */
	public record Qi(long capacity, long regen, double affinity) {
		/**
		 * Matches the codec defaults. InnerWorldQi scales these by tier and spring factors, so a
		 * tier-0 chunk with no boosts gets capacity 300 and regen 3.
		 */
		public static final Qi DEFAULT = new Qi(300L, 3L, 1.0);
		public static final Codec<Qi> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.LONG.optionalFieldOf("capacity", 300L).forGetter(Qi::capacity),
			Codec.LONG.optionalFieldOf("regen", 3L).forGetter(Qi::regen),
			Codec.DOUBLE.optionalFieldOf("affinity", 1.0).forGetter(Qi::affinity)
		).apply(i, Qi::new));
	}

	/** One spawn rule: an entity, its relative weight within a variant, the
	 *  group size, and an optional realm window. */
	public record MobSpawn(Identifier entity, double weight, int minGroup, int maxGroup,
						   Optional<Integer> minRealm, Optional<Integer> maxRealm) {
		/**
		 * An absent realm bound stays Optional.empty, unlike Mobs, whose range defaults to 0..2.
		 * min_group is not checked against max_group.
		 */
		public static final Codec<MobSpawn> CODEC = RecordCodecBuilder.create(i -> i.group(
			Identifier.CODEC.fieldOf("entity").forGetter(MobSpawn::entity),
			Codec.DOUBLE.optionalFieldOf("weight", 1.0).forGetter(MobSpawn::weight),
			Codec.INT.optionalFieldOf("min_group", 1).forGetter(MobSpawn::minGroup),
			Codec.INT.optionalFieldOf("max_group", 3).forGetter(MobSpawn::maxGroup),
			Codec.INT.optionalFieldOf("min_realm").forGetter(MobSpawn::minRealm),
			Codec.INT.optionalFieldOf("max_realm").forGetter(MobSpawn::maxRealm)
		).apply(i, MobSpawn::new));
	}

	/** A variant's mob pool, its realm range and the life multiplier per realm. */
	public record Mobs(int minRealm, int maxRealm, double lifeMultiplierPerRealm,
					   List<MobSpawn> spawns) {
		/**
		 * Matches the codec defaults but has no spawns, so a variant without "mobs" spawns
		 * nothing.
		 */
		public static final Mobs NONE = new Mobs(0, 2, 0.5, List.of());
		public static final Codec<Mobs> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.optionalFieldOf("min_realm", 0).forGetter(Mobs::minRealm),
			Codec.INT.optionalFieldOf("max_realm", 2).forGetter(Mobs::maxRealm),
			Codec.DOUBLE.optionalFieldOf("life_multiplier_per_realm", 0.5)
				.forGetter(Mobs::lifeMultiplierPerRealm),
			MobSpawn.CODEC.listOf().optionalFieldOf("spawns", List.of()).forGetter(Mobs::spawns)
		).apply(i, Mobs::new));
	}

	/** One datapack structure the plot's generator may place. */
	public record StructureEntry(Identifier structure, double weight, boolean requiresLife, int spacing) {
		/**
		 * Only "structure" is required. requires_life defaults to true and spacing to 192.
		 */
		public static final Codec<StructureEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
			Identifier.CODEC.fieldOf("structure").forGetter(StructureEntry::structure),
			Codec.DOUBLE.optionalFieldOf("weight", 1.0).forGetter(StructureEntry::weight),
			Codec.BOOL.optionalFieldOf("requires_life", true).forGetter(StructureEntry::requiresLife),
			Codec.INT.optionalFieldOf("spacing", 192).forGetter(StructureEntry::spacing)
		).apply(i, StructureEntry::new));
	}

	/**
	 * One visually-distinct flavour within a path. {@code biome} is the
	 * optional biome, {@link #palette} the surface blocks, {@code qi} the field
	 * Qi, {@code resources}/{@code structures} what the plot may hold, and
	 * {@code mobs} what lives in it.
	 */
	public record Variant(double weight, Optional<Identifier> biome, Palette palette,
						  Terrain terrain, List<Feature> features,
						  Qi qi, Resources resources, Mobs mobs,
						  List<StructureEntry> structures) {
		/**
		 * Only "palette" is required; everything else falls back to the defaults above. Weight is
		 * not clamped here, but InnerWorldSeed floors it at 0.0001.
		 */
		public static final Codec<Variant> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.DOUBLE.optionalFieldOf("weight", 1.0).forGetter(Variant::weight),
			Identifier.CODEC.optionalFieldOf("biome").forGetter(Variant::biome),
			Palette.CODEC.fieldOf("palette").forGetter(Variant::palette),
			Terrain.CODEC.optionalFieldOf("terrain", Terrain.DEFAULT).forGetter(Variant::terrain),
			Feature.CODEC.listOf().optionalFieldOf("features", List.of()).forGetter(Variant::features),
			Qi.CODEC.optionalFieldOf("qi", Qi.DEFAULT).forGetter(Variant::qi),
			Resources.CODEC.optionalFieldOf("resources", Resources.NONE).forGetter(Variant::resources),
			Mobs.CODEC.optionalFieldOf("mobs", Mobs.NONE).forGetter(Variant::mobs),
			StructureEntry.CODEC.listOf().optionalFieldOf("structures", List.of())
				.forGetter(Variant::structures)
		).apply(i, Variant::new));

		/** A neutral fallback variant. */
		public static Variant fallback() {
			// Grass, dirt, stone and deepslate with short grass at chance 0.07. Every other part
			// uses the shared defaults.
			return new Variant(1.0, Optional.empty(),
				new Palette(Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.STONE, Blocks.DEEPSLATE,
					List.of(), List.of(new Decor(Blocks.SHORT_GRASS, 0.07))),
				Terrain.DEFAULT, List.of(), Qi.DEFAULT, Resources.NONE, Mobs.NONE, List.of());
		}
	}

	/** The wild-land feature kinds a profile may compose. */
	public enum FeatureType {
		/**
		 * Constant names are the JSON tokens, compared case-insensitively, and encoding writes
		 * them in lower case. Renaming a constant breaks datapacks that use the old token.
		 */
		POOLS, SPRINGS, SPIRES, PILLARS, MESAS, FLOATING_ISLANDS, RIVERS, TREES, CAVES, RAVINES;

		/** JSON string ⇄ enum, case-insensitive on the way in ("pools" → POOLS).
		 *  Unknown tokens produce a decode error. */
		public static final Codec<FeatureType> CODEC = Codec.STRING.comapFlatMap(
			s -> {
				// Locale.ROOT keeps upper-casing independent of the server's default locale, for
				// example a Turkish locale turning "i" into a dotted capital.
				try { return DataResult.success(FeatureType.valueOf(s.toUpperCase(Locale.ROOT))); }
				catch (IllegalArgumentException e) {
					// valueOf throws for an unknown name. This turns it into a decode error
					// instead of an exception.
					return DataResult.error(() -> "Unknown inner world feature type: " + s);
				}
			},
			t -> t.name().toLowerCase(Locale.ROOT));
	}

	/**
	 * One wild-land feature: a {@link FeatureType} scattered at {@code density}.
	 *
	 * @param type      which feature
	 * @param block     optional fill block
	 * @param density   feature density
	 * @param minSize   size min
	 * @param maxSize   size max
	 * @param minHeight height min
	 * @param maxHeight height max
	 * @param shore     optional shore block
	 * @param tree      optional tree id
	 */
	public record Feature(FeatureType type, Optional<Block> block, double density,
						  int minSize, int maxSize, int minHeight, int maxHeight,
						  Optional<Block> shore, Optional<Identifier> tree) {
		/**
		 * Only "type" is required. Absent block, shore and tree stay empty, and min/max pairs are
		 * not checked for order.
		 */
		public static final Codec<Feature> CODEC = RecordCodecBuilder.create(i -> i.group(
			FeatureType.CODEC.fieldOf("type").forGetter(Feature::type),
			BLOCK.optionalFieldOf("block").forGetter(Feature::block),
			Codec.DOUBLE.optionalFieldOf("density", 0.15).forGetter(Feature::density),
			Codec.INT.optionalFieldOf("min_size", 3).forGetter(Feature::minSize),
			Codec.INT.optionalFieldOf("max_size", 8).forGetter(Feature::maxSize),
			Codec.INT.optionalFieldOf("min_height", 8).forGetter(Feature::minHeight),
			Codec.INT.optionalFieldOf("max_height", 24).forGetter(Feature::maxHeight),
			BLOCK.optionalFieldOf("shore").forGetter(Feature::shore),
			Identifier.CODEC.optionalFieldOf("tree").forGetter(Feature::tree)
		).apply(i, Feature::new));
	}

	/** An ore with its density, depth band and noise scale. */
	public record Ore(Block block, double density, int minDepth, int maxDepth, double scale) {
		/**
		 * Only "block" is required. The depth band defaults to 4..30.
		 */
		public static final Codec<Ore> CODEC = RecordCodecBuilder.create(i -> i.group(
			BLOCK.fieldOf("block").forGetter(Ore::block),
			Codec.DOUBLE.optionalFieldOf("density", 0.05).forGetter(Ore::density),
			Codec.INT.optionalFieldOf("min_depth", 4).forGetter(Ore::minDepth),
			Codec.INT.optionalFieldOf("max_depth", 30).forGetter(Ore::maxDepth),
			Codec.DOUBLE.optionalFieldOf("scale", 5.0).forGetter(Ore::scale)
		).apply(i, Ore::new));
	}

	/** A treasure block with its density, depth band, radius and weight. */
	public record Treasure(Block block, double density, int minDepth, int maxDepth,
						   int radius, double weight) {
		/**
		 * Only "block" is required. The depth band defaults to 12..28, with radius 2.
		 */
		public static final Codec<Treasure> CODEC = RecordCodecBuilder.create(i -> i.group(
			BLOCK.fieldOf("block").forGetter(Treasure::block),
			Codec.DOUBLE.optionalFieldOf("density", 0.12).forGetter(Treasure::density),
			Codec.INT.optionalFieldOf("min_depth", 12).forGetter(Treasure::minDepth),
			Codec.INT.optionalFieldOf("max_depth", 28).forGetter(Treasure::maxDepth),
			Codec.INT.optionalFieldOf("radius", 2).forGetter(Treasure::radius),
			Codec.DOUBLE.optionalFieldOf("weight", 1.0).forGetter(Treasure::weight)
		).apply(i, Treasure::new));
	}

	/**
	 * One herb that may appear in this plot.
	 *
	 * @param herb         which herb
	 * @param density      spawn density
	 * @param qualityBonus additive quality bonus
	 */
	public record HerbSpawn(Identifier herb, double density, int qualityBonus) {
		/**
		 * Only "herb" is required. Density defaults to 0.005 and the quality bonus to 0.
		 */
		public static final Codec<HerbSpawn> CODEC = RecordCodecBuilder.create(i -> i.group(
			Identifier.CODEC.fieldOf("herb").forGetter(HerbSpawn::herb),
			Codec.DOUBLE.optionalFieldOf("density", 0.005).forGetter(HerbSpawn::density),
			Codec.INT.optionalFieldOf("quality_bonus", 0).forGetter(HerbSpawn::qualityBonus)
		).apply(i, HerbSpawn::new));
	}

	/** The resources a plot may hold: ores, treasure and herbs. All optional. */
	public record Resources(List<Ore> ores, List<Treasure> treasure, List<HerbSpawn> herbs) {
		/**
		 * Used when a variant has no "resources" object. This is the same result as an empty
		 * object.
		 */
		public static final Resources NONE = new Resources(List.of(), List.of(), List.of());
		public static final Codec<Resources> CODEC = RecordCodecBuilder.create(i -> i.group(
			Ore.CODEC.listOf().optionalFieldOf("ores", List.of()).forGetter(Resources::ores),
			Treasure.CODEC.listOf().optionalFieldOf("treasure", List.of()).forGetter(Resources::treasure),
			HerbSpawn.CODEC.listOf().optionalFieldOf("herbs", List.of()).forGetter(Resources::herbs)
		).apply(i, Resources::new));
	}
}
