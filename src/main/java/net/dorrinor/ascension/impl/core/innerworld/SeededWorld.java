package net.dorrinor.ascension.impl.core.innerworld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.dorrinor.ascension.common.blocks.ModBlocks;

/**
 * Deterministic, procedural terrain of an inner world.
 *
 * <p>Every query — {@link #columnInfo}, {@link #fillColumn} and the rest — is a function of
 * the seed, the resolved themes and the column's offset from the plot centre. The caches only
 * hold values that can be recomputed at any time.
 */
final class SeededWorld {

    /**
     * Clients get each change, but UPDATE_NEIGHBORS is left out, so filling a column does not set
     * off neighbour block updates while nearby columns are still unbuilt.
     */
    private static final int SET_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /** Dais radius in blocks: within this, every column is the flat quartz disc. */
    private static final double DAIS_RADIUS = 5.5;
    /** World-y of the water surface. */
    private static final int WATER_LEVEL = 118;
    /** Wavelength of the widest theme-region noise. */
    private static final double REGION_SCALE = 120.0;

    /** One resolved theme: which variant, its weight, and its profile path. */
    private record Theme(InnerWorldProfile.Variant variant, double weight, Identifier path) { }

    private final long seed;
    private final List<Theme> themes = new ArrayList<>();

    /** Worley points in theme-space. */
    private final double[] pointU;
    private final double[] pointV;
    private final double ampJitter;
    private final double freqJitter;
    private final double decorJitter;

    /** Whether any theme has a tree feature. */
    private final boolean hasTrees;

    /** Builds a world from a stored seed. Unknown themes and out-of-range variants are skipped;
     *  with none left, the fallback variant is used. */
    static SeededWorld build(RegistryAccess registries, InnerWorldSeed.Seed stored) {
        List<Theme> resolved = new ArrayList<>();
        var registry = registries.lookupOrThrow(InnerWorldProfiles.REGISTRY);
        for (InnerWorldSeed.ThemeRef ref : stored.themes) {
            var holder = registry.get(ResourceKey.create(
                    InnerWorldProfiles.REGISTRY, Identifier.parse(ref.profile)));
            if (holder.isEmpty()) continue;
            List<InnerWorldProfile.Variant> variants = holder.get().value().variants();
            if (ref.variant < 0 || ref.variant >= variants.size()) continue;
            resolved.add(new Theme(variants.get(ref.variant),
                    Math.max(0.01, ref.weight), holder.get().value().path()));
        }
        if (resolved.isEmpty()) {
            // The fallback has a null path, so qiAt never marks it as the core theme.
            resolved.add(new Theme(InnerWorldProfile.Variant.fallback(), 1.0, null));
        }
        return new SeededWorld(stored.value, resolved);
    }

    private SeededWorld(long seed, List<Theme> themes) {
        this.seed = seed;
        this.themes.addAll(themes);
        int count = this.themes.size();
        double weightSum = 0.0;
        for (Theme t : this.themes) {
            weightSum += t.weight();
        }
        double avgWeight = weightSum / count;
        this.pointU = new double[count];
        this.pointV = new double[count];
        this.distanceScale = new double[count];
        for (int i = 0; i < count; i++) {
            // For a hash in [0, 1), each Worley point lies in [0.2, 0.8) of the unit theme-space
            // square.
            pointU[i] = 0.2 + 0.6 * InnerWorldNoise.hash(seed + 40 + i * 3L, i, 1);
            pointV[i] = 0.2 + 0.6 * InnerWorldNoise.hash(seed + 41 + i * 3L, i, 2);
            // Region sizes follow the theme weights: a lighter theme gets a smaller region.
            distanceScale[i] = 1.0 / Math.sqrt(Math.max(0.2, themes.get(i).weight() / avgWeight));
        }
        // Ranges: amplitude 0.75–1.25, frequency 0.8–1.3, decoration 0.5–1.5.
        this.ampJitter = 0.75 + InnerWorldNoise.hash(seed + 101, 1, 1) * 0.5;
        this.freqJitter = 0.8 + InnerWorldNoise.hash(seed + 102, 2, 2) * 0.5;
        this.decorJitter = 0.5 + InnerWorldNoise.hash(seed + 103, 3, 3) * 1.0;
        boolean trees = false;
        for (Theme t : this.themes) {
            for (InnerWorldProfile.Feature f : t.variant().features()) {
                // Any TREES feature sets this, even one with no tree id. It is only an early-out
                // for treeSpotsInChunk.
                trees |= f.type() == InnerWorldProfile.FeatureType.TREES;
            }
        }
        this.hasTrees = trees;
    }

    /**
     * A column's region: the two nearest theme cells, cross-faded. {@code fade()} is 1 away
     * from a border and falls to 0 right at it.
     */
    private record Region(Theme a, Theme b, double wa, Theme dominant) {
        double fade() {
            // Here wa lies in [0.5, 1], so the fade runs from 0 at a border to 1. For example, wa
            // 0.75 gives a fade of 0.5.
            return a == b ? 1.0 : Math.min(1.0, (wa - 0.5) * 2.0);
        }
    }

    /** Per-point distance scale: region sizes follow the theme weights. */
    private final double[] distanceScale;

    private Region regionAt(int lx, int lz, double dist) {
        // Domain warp first: every lookup is pushed up to ±22 blocks sideways, so region
        // borders bend instead of running straight.
        double warpAmp = 22.0;
        double wx = lx + warpAmp * (InnerWorldNoise.noise(seed + 30, lx / 72.0, lz / 72.0) - 0.5) * 2.0;
        double wz = lz + warpAmp * (InnerWorldNoise.noise(seed + 33, lx / 72.0 + 17.3, lz / 72.0 - 9.1) - 0.5) * 2.0;
        // Three octaves place the column in theme-space (u, v), then the contrast is widened.
        double u = 0.65 * InnerWorldNoise.noise(seed + 31, wx / 120, wz / 120)
                + 0.30 * InnerWorldNoise.noise(seed + 34, wx / 60, wz / 60)
                + 0.05 * InnerWorldNoise.noise(seed + 36, wx / 36, wz / 36);
        double v = 0.65 * InnerWorldNoise.noise(seed + 32, wx / 120 + 400, wz / 120 - 400)
                + 0.30 * InnerWorldNoise.noise(seed + 35, wx / 60 + 400, wz / 60 - 400)
                + 0.05 * InnerWorldNoise.noise(seed + 37, wx / 36 + 400, wz / 36 - 400);
        // This widens the spread around 0.5 by 2.1: 0.6 becomes 0.71, and anything beyond about
        // ±0.24 clips to 0 or 1.
        u = Mth.clamp(0.5 + (u - 0.5) * 2.1, 0.0, 1.0);
        v = Mth.clamp(0.5 + (v - 0.5) * 2.1, 0.0, 1.0);
        // The first theme owns the core: its pull fades out between 45 and 110 blocks.
        double coreBias = 1.0 - InnerWorldNoise.smoothstep(45.0, 110.0, dist);
        double bestD = Double.MAX_VALUE;
        double secondD = Double.MAX_VALUE;
        int bestI = 0;
        int secondI = 0;
        for (int i = 0; i < themes.size(); i++) {
            double d = Math.hypot(u - pointU[i], v - pointV[i]) * distanceScale[i];
            // Within 45 blocks theme 0's distance is cut by the full 1.2. Every other distance is
            // at least 0, so theme 0 wins wherever its own scaled distance is below 1.2.
            if (i == 0) d -= 1.2 * coreBias;
            // The comparison is strict, so on equal distances the lower theme index stays ahead.
            if (d < bestD) {
                secondD = bestD;
                secondI = bestI;
                bestD = d;
                bestI = i;
            } else if (d < secondD) {
                secondD = d;
                secondI = i;
            }
        }
        Theme a = themes.get(bestI);
        if (themes.size() == 1 || secondD == Double.MAX_VALUE) {
            return new Region(a, a, 1.0, a);
        }
        Theme b = themes.get(secondI);
        // Weight 0.5 right on the border; a fine per-column dither picks the dominant theme
        // so the themes meet along a frayed line.
        double wa = 0.5 + 0.5 * InnerWorldNoise.smoothstep(0.0, 0.07, secondD - bestD);
        double dither = 0.5 + (InnerWorldNoise.noise(seed + 12, lx / 2.5, lz / 2.5) - 0.5) * 1.8;
        return new Region(a, b, wa, wa >= 1.0 || dither < wa ? a : b);
    }

    /** The dominant variant at this offset. */
    InnerWorldProfile.Variant variantAt(int lx, int lz) {
        // The product is taken in double so lx * lx cannot overflow int.
        return regionAt(lx, lz, Math.sqrt((double) lx * lx + (double) lz * lz)).dominant().variant();
    }

    /** The biome of the region's nearest theme. */
    Optional<Identifier> biomeAt(int lx, int lz) {
        double dist = Math.sqrt((double) lx * lx + (double) lz * lz);
        // Biomes follow the nearest theme without the dither, while blocks follow the dithered
        // dominant theme.
        return regionAt(lx, lz, dist).a().variant().biome();
    }

    /** Terrain height of one theme at a column, around y 120. */
    private double height(Theme theme, int lx, int lz, double dist, boolean smooth) {
        InnerWorldProfile.Terrain terrain = theme.variant().terrain();
        double freq = terrain.frequency() * freqJitter;
        // smooth=true keeps only the lowest octave, for calm ground near water.
        double noise = smooth
                ? InnerWorldNoise.noise(seed, lx / (48.0 / freq), lz / (48.0 / freq))
                : 0.60 * InnerWorldNoise.noise(seed, lx / (48.0 / freq), lz / (48.0 / freq))
                        + 0.30 * InnerWorldNoise.noise(seed + 1, lx / (20.0 / freq), lz / (20.0 / freq))
                        + 0.10 * InnerWorldNoise.noise(seed + 2, lx / (7.0 / freq), lz / (7.0 / freq));
        // The dais stays level: offset and relief fade in between 6 and 18 blocks.
        double reliefWeight = InnerWorldNoise.smoothstep(6.0, 18.0, dist);
        // Within 6 blocks reliefWeight is 0, so the dais ground is exactly 120.
        double rel = terrain.offset() * reliefWeight
                + (noise - 0.5) * terrain.amplitude() * ampJitter * reliefWeight;
        if (terrain.terrace() > 0 && !smooth) {
            // Terracing snaps to multiples: with terrace 4, a relief of 5.3 becomes 4. Smooth
            // heights stay unsnapped.
            rel = Math.round(rel / terrain.terrace()) * (double) terrain.terrace();
        }
        return 120 + rel;
    }

    /** Height of the region: both themes' heights weighted by the blend. */
    private double blendedHeight(Region region, int lx, int lz, double dist, boolean smooth) {
        Theme a = region.a();
        Theme b = region.b();
        if (a == b) return height(a, lx, lz, dist, smooth);
        double wa = region.wa();
        return wa * height(a, lx, lz, dist, smooth) + (1.0 - wa) * height(b, lx, lz, dist, smooth);
    }

    /** The strongest water at a column: margin >= 0 is water, down to -bank is its shore. */
    private record Water(InnerWorldProfile.Feature feature, double margin, double bank, double span, int maxDepth) { }

    /** Water of a region: each theme's water features under one domain warp. */
    private Water waterFor(Region region, int lx, int lz, double dist) {
        double warpAmp = 9.0;
        double wx = lx + warpAmp * (InnerWorldNoise.noise(seed + 60, lx / 55.0, lz / 55.0) - 0.5) * 2.0;
        double wz = lz + warpAmp * (InnerWorldNoise.noise(seed + 61, lx / 55.0 + 31.7, lz / 55.0 - 12.9) - 0.5) * 2.0;
        // Water is held back near the dais; the penalty fades out between 14 and 44 blocks.
        double dry = 1.0 - InnerWorldNoise.smoothstep(14.0, 44.0, dist);
        Theme a = region.a();
        Theme b = region.b();

        // A theme's rivers keep their full strength into a neighbour that has rivers too.
        boolean aRivers = hasFeature(a.variant(), InnerWorldProfile.FeatureType.RIVERS);
        boolean bRivers = b != a && hasFeature(b.variant(), InnerWorldProfile.FeatureType.RIVERS);
        // Theme a is tried first. Theme b's water must then have a strictly larger margin to
        // replace it, so ties go to a, and within a theme to the earlier feature.
        Water best = waterOfTheme(a, region.wa(), bRivers, lx, lz, wx, wz, dry, null);
        if (b != a) best = waterOfTheme(b, 1.0 - region.wa(), aRivers, lx, lz, wx, wz, dry, best);
        return best;
    }

    private static boolean hasFeature(InnerWorldProfile.Variant variant, InnerWorldProfile.FeatureType type) {
        for (InnerWorldProfile.Feature f : variant.features()) {
            if (f.type() == type) return true;
        }
        return false;
    }

    private Water waterOfTheme(Theme theme, double weight, boolean otherHasRivers,
                               int lx, int lz, double wx, double wz, double dry, Water best) {
        InnerWorldProfile.Variant v = theme.variant();
        // The nearer theme (weight at least 0.5) gets a fade from 0 to 1. The other theme's weight
        // is at most 0.5, so its fade is always 0 and its water takes the full penalty.
        double fade = Mth.clamp((weight - 0.5) * 2.0, 0.0, 1.0);
        double freq = v.terrain().frequency() * freqJitter;
        boolean anyRivers = otherHasRivers || hasFeature(v, InnerWorldProfile.FeatureType.RIVERS);
        for (InnerWorldProfile.Feature f : v.features()) {
            double margin;
            double bank;
            double span;
            int depth;
            if (f.type() == InnerWorldProfile.FeatureType.RIVERS) {
                double density = Math.min(1.0, f.density());
                // Rivers run along the mid-line of a broad noise field; density widens them.
                double n = InnerWorldNoise.noise(seed + 75, wx / 150.0, wz / 150.0);
                double shape = 1.0 - Math.abs(n - 0.5) * 2.0;
                double mask = InnerWorldNoise.noise(seed + 76, wx / 300.0, wz / 300.0);
                // A coarser mask narrows the channel along some stretches.
                double threshold = 0.60 - 0.20 * density;
                double maskFade = InnerWorldNoise.smoothstep(threshold, threshold + 0.10, mask);
                // With a full mask and density 1, water needs shape > 0.87, that is |n − 0.5| <
                // 0.065. At density 0 it needs shape > 0.95.
                margin = shape - (1.0 - (0.05 + 0.08 * density)) - (1.0 - maskFade) * 0.12;
                // When the neighbour has no rivers, a faded theme loses up to 0.30, so its rivers
                // end short of the border.
                margin -= otherHasRivers ? 0.0 : 0.30 * (1.0 - fade);
                bank = 0.17;
                span = 0.04;
                depth = 2;
            } else if (f.type() == InnerWorldProfile.FeatureType.POOLS
                    || f.type() == InnerWorldProfile.FeatureType.SPRINGS) {
                boolean spring = f.type() == InnerWorldProfile.FeatureType.SPRINGS;
                double scale = (spring ? 13.0 : 30.0) / freq;
                // Two octaves with boosted contrast: pockets where the noise is high.
                double n = 0.86 * InnerWorldNoise.noise(seed + 50, wx / scale, wz / scale)
                        + 0.14 * InnerWorldNoise.noise(seed + 52, wx / (scale * 0.6), wz / (scale * 0.6));
                n = 0.5 + (n - 0.5) * 1.5;
                // Density 1 makes water where n > 0.5, and density 0 only where n > 0.8.
                margin = n - (0.5 + (1.0 - Math.min(1.0, f.density())) * 0.3)
                        - 0.35 * (1.0 - fade);
                if (spring) {
                    // Springs follow their own veins and keep clear of river channels.
                    double line = InnerWorldNoise.noise(seed + 77, wx / 220.0, wz / 220.0);
                    margin -= (1.0 - InnerWorldNoise.smoothstep(0.58, 0.68, line)) * 0.20;
                    if (anyRivers) {
                        // This repeats the river channel field and its mask (same seeds and scales
                        // as above), so springs are pushed out of spots where a river would run.
                        double heads = InnerWorldNoise.noise(seed + 75, wx / 150.0, wz / 150.0);
                        double heady = InnerWorldNoise.smoothstep(0.50, 0.60, 1.0 - Math.abs(heads - 0.5) * 2.0);
                        double patch = InnerWorldNoise.smoothstep(0.46, 0.56,
                                InnerWorldNoise.noise(seed + 76, wx / 300.0, wz / 300.0));
                        margin -= heady * patch;
                    }
                }
                bank = spring ? 0.20 : 0.28;
                span = spring ? 0.12 : 0.18;
                depth = spring ? 3 : 4;
            } else {
                continue;
            }
            // At 14 blocks or closer, dry is 1, which pushes every margin below any bank.
            margin -= dry;
            // At or below -bank a column is not even shore, so the feature is skipped.
            if (margin <= -bank || (best != null && margin <= best.margin())) continue;
            best = new Water(f, margin, bank, span, depth);
        }
        return best;
    }

    private static Block fluidOf(InnerWorldProfile.Feature f) {
        return f.block().orElse(
                f.type() == InnerWorldProfile.FeatureType.SPRINGS ? ModBlocks.LIQUIFIED_SPIRITUAL_QI_BLOCK.get() : Blocks.WATER);
    }

    private static Block shoreOf(InnerWorldProfile.Feature f, Block fluid) {
        // The order matters: an explicit shore first, then springs, then shores derived from the
        // fluid.
        if (f.shore().isPresent()) return f.shore().get();
        if (f.type() == InnerWorldProfile.FeatureType.SPRINGS) return Blocks.CALCITE;
        if (fluid == Blocks.LAVA) return Blocks.BASALT;
        if (fluid == Blocks.ICE || fluid == Blocks.PACKED_ICE || fluid == Blocks.BLUE_ICE) {
            return Blocks.SNOW_BLOCK;
        }
        return Blocks.SAND;
    }

    /** Everything derived for one column: the single source shared by surface readers and filler. */
    private record Shape(Region region, double dist, boolean dais, int ground, boolean pool, boolean shoreZone,
                         net.minecraft.world.level.block.Block fluid, net.minecraft.world.level.block.Block shore,
                         Raise raise, int thickness) {
        /** The top of the raised feature, else the ground. */
        int top() {
            return raise == null ? ground : raise.top();
        }
    }

    private Shape shapeAt(int lx, int lz) {
        double dist = Math.sqrt((double) lx * lx + (double) lz * lz);
        boolean dais = dist <= DAIS_RADIUS;
        Region region = regionAt(lx, lz, dist);
        int ground = (int) Math.round(blendedHeight(region, lx, lz, dist, false));
        // Raised features only away from the dais.
        Raise raise = dais || dist <= 14 ? null : raiseAt(lx, lz, ground);
        boolean pool = false;
        boolean shoreZone = false;
        net.minecraft.world.level.block.Block fluid = Blocks.WATER;
        net.minecraft.world.level.block.Block shore = Blocks.SAND;
        // Water only off the dais and where nothing is raised.
        Water water = dais || raise != null ? null
                : waterFor(region, lx, lz, dist);
        if (water != null) {
            fluid = fluidOf(water.feature());
            shore = shoreOf(water.feature(), fluid);
            if (water.margin() >= 0) {
                // Inside the water: the bed eases down to maxDepth below the water level.
                pool = true;
                // Example: maxDepth 4, span 0.18 and margin 0.09 give u = 0.5, eased = 0.75, and
                // depth 3, so the bed is at 115. A margin of span or more reaches the full depth.
                double u = InnerWorldNoise.smoothstep(0, water.span(), water.margin());
                double eased = 1.0 - (1 - u) * (1 - u);
                ground = WATER_LEVEL - (int) Math.round(eased * water.maxDepth());
            } else {
                // On the bank: the ground calms toward the smooth surface, then rises to one
                // block above the water level at the edge.
                double smooth = blendedHeight(region, lx, lz, dist, true);
                double lying = InnerWorldNoise.smoothstep(-water.bank(), -water.bank() * 0.35, water.margin());
                double floor = Mth.lerp(lying, ground, smooth);
                double t = InnerWorldNoise.smoothstep(-water.bank(), 0, water.margin());
                // At margin -bank the ground is unchanged. At margin 0 it is 119, one above the
                // pool edge, whose bed sits at 118.
                ground = (int) Math.round(Mth.lerp(t, floor, WATER_LEVEL + 1.0));
                // The inner half of the bank is shore.
                shoreZone = water.margin() > -water.bank() * 0.5;
            }
        }
        // The crust is 24 blocks plus up to 10 more, counted down from the ground and not from a
        // raised top.
        int thickness = 24 + (int) (InnerWorldNoise.noise(seed + 3, lx / 30.0, lz / 30.0) * 10);
        return new Shape(region, dist, dais, ground, pool, shoreZone, fluid, shore, raise, thickness);
    }

    /** Surface y for spawning: above the ground, or above the water level when the column is wet. */
    int surfaceY(int lx, int lz, boolean includeWater) {
        Shape shape = shapeAt(lx, lz);
        // A pool column reports 119, just above the water. Every other column reports the block
        // over its top.
        return includeWater && shape.pool() ? WATER_LEVEL + 1 : shape.top() + 1;
    }

    /** Surface summary of a column. */
    record ColumnInfo(int top, boolean wet, boolean raised, boolean dais) { }

    ColumnInfo columnInfo(int lx, int lz) {
        Shape shape = shapeAt(lx, lz);
        return new ColumnInfo(shape.top(), shape.pool() || shape.shoreZone(),
                shape.raise() != null, shape.dais());
    }

    /**
     * Fills one column into the real world, with its ores, caves, ravines, islands,
     * decoration and fluids.
     */
    void fillColumn(ServerLevel level, int x, int z, int centerX, int centerZ) {
        int lx = x - centerX;
        int lz = z - centerZ;
        Shape shape = shapeAt(lx, lz);
        Region region = shape.region();
        double dist = shape.dist();
        boolean dais = shape.dais();
        boolean pool = shape.pool();
        boolean shoreZone = shape.shoreZone();
        Raise raise = shape.raise();
        InnerWorldProfile.Variant variant = region.dominant().variant();
        InnerWorldProfile.Variant regional = region.a().variant();
        InnerWorldProfile.Palette palette = variant.palette();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int groundTop = shape.ground();
        int top = shape.top();
        // Water and shore columns are topped with the shore block.
        net.minecraft.world.level.block.Block topBlock = pool || shoreZone ? shape.shore() : palette.top();
        net.minecraft.world.level.block.Block subBlock = pool || shoreZone ? shape.shore() : palette.sub();
        int bottom = groundTop - shape.thickness();
        List<net.minecraft.world.level.block.Block> bands = palette.bands();
        for (int y = bottom; y <= top; y++) {
            BlockState state;
            // This branch is reached only when raise is non-null, because top equals groundTop
            // whenever raise is null. That is why raise is not null-checked here.
            if (y > groundTop) {
                // Above the ground: mesa strata (mode 2) or the feature's solid block.
                if (raise.mode() == 2) {
                    List<net.minecraft.world.level.block.Block> raiseBands = raise.palette().bands();
                    net.minecraft.world.level.block.Block block = y == top ? raise.palette().top()
                            : raiseBands.isEmpty() ? raise.palette().stone()
                            : raiseBands.get(Math.floorMod(y, raiseBands.size()));
                    state = block.defaultBlockState();
                } else {
                    state = raise.block().defaultBlockState();
                }
            } else if (y >= groundTop - 3) {
                net.minecraft.world.level.block.Block block =
                        dais ? Blocks.SMOOTH_QUARTZ : (y == groundTop ? topBlock : subBlock);
                state = block.defaultBlockState();
            } else if (y <= bottom + 5) {
                state = palette.deep().defaultBlockState();
            } else if (!bands.isEmpty()) {
                // Bands are indexed by world y, so strata line up across neighbouring columns.
                state = bands.get(Math.floorMod(y, bands.size())).defaultBlockState();
            } else {
                state = palette.stone().defaultBlockState();
            }
            level.setBlock(pos.set(x, y, z), state, SET_FLAGS);
        }

        // Ores and treasure, never under the dais.
        if (!dais) {
            placeOres(level, pos, variant, x, z, lx, lz, groundTop, bottom);
            placeTreasure(level, pos, x, z, lx, lz);
        }

        // Caves and ravines of the region's nearest theme, narrowed toward region borders.
        // Ravines stay out of water, shore and raised columns.
        boolean carved = false;
        double fade = region.fade();
        if (!dais && dist > 12 && fade > 0.12) {
            var air = Blocks.AIR.defaultBlockState();
            for (InnerWorldProfile.Feature f : regional.features()) {
                if (f.type() == InnerWorldProfile.FeatureType.CAVES) {
                    double w = (0.035 + 0.05 * Math.min(1.0, f.density())) * fade;
                    // Caves keep a 7-block floor and a 4-block roof. A column is carved where both
                    // noises lie near 0.5, which makes tube-shaped caves.
                    for (int y = bottom + 7; y <= groundTop - 4; y++) {
                        double c1 = InnerWorldNoise.noise3(seed + 81, lx / 30.0, y / 14.0, lz / 30.0);
                        double c2 = InnerWorldNoise.noise3(seed + 82, lx / 30.0, y / 14.0, lz / 30.0);
                        if (Math.abs(c1 - 0.5) < w && Math.abs(c2 - 0.5) < w) {
                            level.setBlock(pos.set(x, y, z), air, SET_FLAGS);
                        }
                    }
                } else if (f.type() == InnerWorldProfile.FeatureType.RAVINES
                        && !pool && !shoreZone && raise == null) {
                    double ridge = Math.abs(InnerWorldNoise.noise(seed + 70, lx / 70.0, lz / 70.0) - 0.5);
                    double width = (0.012 + 0.012 * Math.min(1.0, f.density())) * fade;
                    if (ridge < width) {
                        // Depth runs from 2 blocks at the ravine's edge to maxHeight on its centre
                        // line.
                        double depth = Mth.lerp(1.0 - ridge / width, 2.0, f.maxHeight());
                        for (int y = groundTop - (int) depth; y <= groundTop; y++) {
                            level.setBlock(pos.set(x, y, z), air, SET_FLAGS);
                        }
                        // Carved columns lose their surface block, so they get no decoration.
                        carved = true;
                    }
                }
            }
        }

        // Floating islands far from the centre.
        if (dist > 40) islands(level, pos, x, z, lx, lz);

        // Surface decoration: one weighted roll per column, placed one block above the top.
        boolean decoratable = !dais && !pool && !shoreZone && !carved && (raise == null || raise.mode() == 2); // mesa tops decorate; spires, pillars and ravines never
        if (decoratable && !palette.decor().isEmpty()) {
            // Dividing by the jitter shifts the odds. With chances 0.1 and 0.05 and a jitter of
            // 0.5, the roll spans [0, 2), so 7.5% of columns are decorated.
            double roll = InnerWorldNoise.hash(seed + 7, lx, lz) / decorJitter;
            double acc = 0.0;
            for (InnerWorldProfile.Decor decor : palette.decor()) {
                acc += decor.chance();
                if (roll < acc) {
                    level.setBlock(pos.set(x, top + 1, z), decor.block().defaultBlockState(), SET_FLAGS);
                    break;
                }
            }
        }

        // Water columns: fill this pool and the neighbouring ones.
        if (pool || shoreZone) completeFluids(level, pos, x, z, lx, lz, shape);
    }

    private static final int[][] AROUND = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Tries to fill this column and every neighbouring pool column. */
    private void completeFluids(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z, int lx, int lz,
                                Shape self) {
        // A neighbour built earlier may have been refused while this column was still air.
        // Retrying the neighbouring pools here lets them fill once this column exists.
        tryFluid(level, pos, x, z, lx, lz, self);
        for (int[] d : AROUND) {
            Shape sd = shapeAt(lx + d[0], lz + d[1]);
            if (sd.pool()) tryFluid(level, pos, x + d[0], z + d[1], lx + d[0], lz + d[1], sd);
        }
    }

    private boolean isBuilt(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z, Shape s) {
        // The probe sits two blocks above the column's bottom, inside the deep layer. Caves start
        // at bottom + 7 and never reach it, so it is air only before the column is filled.
        return !level.getBlockState(pos.set(x, s.ground() - s.thickness() + 2, z)).isAir();
    }

    /** Fills a pool column from its bed up to the water level, when the column is built, open
     *  at the water level, and all four neighbours are built and either pools or reach the
     *  water level. */
    private void tryFluid(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int z, int lx, int lz,
                          Shape s) {
        // A bed at or above the water level is left dry. A solid block at the water level also
        // stops the fill.
        if (!s.pool() || s.ground() >= WATER_LEVEL || !isBuilt(level, pos, x, z, s)) return;
        if (!level.getBlockState(pos.set(x, WATER_LEVEL, z)).isAir()) return;
        // Water is placed only once all four neighbours are built, and each is either a pool or
        // reaches the water level, so the fill cannot spill sideways. The last of these columns to
        // be built is the one that fills the pool.
        for (int[] d : AROUND) {
            Shape sd = shapeAt(lx + d[0], lz + d[1]);
            if (!isBuilt(level, pos, x + d[0], z + d[1], sd)) return;
            if (!sd.pool() && sd.top() < WATER_LEVEL) return;
        }
        net.minecraft.world.level.block.state.BlockState fill = s.fluid().defaultBlockState();
        for (int y = s.ground() + 1; y <= WATER_LEVEL; y++) {
            level.setBlock(pos.set(x, y, z), fill, SET_FLAGS);
        }
    }

    // ----- trees -----

    /** Tree cell size: at most one tree per cell. */
    private static final int TREE_CELL = 6;
    private static final int TREE_MIN_DIST = 16;

    private record TreeSite(int x, int z, int y, Identifier feature) { }

    /** Cache marker for a cell without a tree. */
    private static final TreeSite NO_TREE = new TreeSite(0, 0, 0, null);

    /**
     * Tree sites per cell, cached. Cleared when it grows past its cap; the sites are pure
     * functions of the seed, so recomputing them is harmless.
     */
    private final java.util.Map<Long, TreeSite> treeCache = new java.util.HashMap<>();

    boolean hasTrees() {
        return hasTrees;
    }

    /** The tree site of a cell, or null. */
    private TreeSite treeInCell(int cx, int cz) {
        // Each cell coordinate gives 28 bits to one key. A NO_TREE sentinel marks empty cells
        // because get() returns null for absent keys too.
        long key = ((long) (cx & 0xfffffff) << 28) | (cz & 0xfffffffL);
        TreeSite cached = treeCache.get(key);
        if (cached != null) return cached == NO_TREE ? null : cached;
        TreeSite made = computeTree(cx, cz);
        // The whole cache is dropped at its cap. Entries are recomputable, so only speed is lost.
        if (treeCache.size() > 60_000) treeCache.clear();
        treeCache.put(key, made == null ? NO_TREE : made);
        return made;
    }

    private TreeSite computeTree(int cx, int cz) {
        double roll = InnerWorldNoise.hash(seed + 8000, cx, cz);
        // Sites sit between 0.15 and 0.85 of the cell, so neighbouring trees are at least 1.8
        // blocks apart.
        int tx = (int) Math.floor((cx + 0.15 + 0.7 * InnerWorldNoise.hash(seed + 8001, cx, cz)) * TREE_CELL);
        int tz = (int) Math.floor((cz + 0.15 + 0.7 * InnerWorldNoise.hash(seed + 8002, cx, cz)) * TREE_CELL);
        double d = Math.hypot(tx, tz);
        if (d < TREE_MIN_DIST) return null;
        Theme theme = regionAt(tx, tz, d).a();
        // Each tree feature of the cell's region plants with its own density, and the per-cell
        // roll picks which one wins the cell.
        double total = 0.0;
        for (InnerWorldProfile.Feature f : theme.variant().features()) {
            if (f.type() == InnerWorldProfile.FeatureType.TREES && f.tree().isPresent()) {
                total += Math.min(1.0, f.density());
            }
        }
        // Densities add up and the total is capped at 1. With densities 0.3 and 0.4, 70% of cells
        // get a tree: a roll of 0.2 picks the first, 0.5 the second. With 0.8 and 0.6 the second
        // wins only rolls from 0.8 up.
        if (total <= 0.0 || roll >= Math.min(1.0, total)) return null;
        InnerWorldProfile.Feature chosen = null;
        double acc = 0.0;
        for (InnerWorldProfile.Feature f : theme.variant().features()) {
            if (f.type() != InnerWorldProfile.FeatureType.TREES || f.tree().isEmpty()) continue;
            acc += Math.min(1.0, f.density());
            if (roll < acc) {
                chosen = f;
                break;
            }
        }
        if (chosen == null) return null;
        Shape shape = shapeAt(tx, tz);
        // No trees on the dais, in or beside water, or on raised columns.
        if (shape.dais() || shape.pool() || shape.shoreZone() || shape.raise() != null) return null;
        return new TreeSite(tx, tz, shape.ground() + 1, chosen.tree().get());
    }

    /** A tree to grow: its position, its feature and its seed. */
    record TreeSpot(BlockPos pos, Identifier feature, long seed) { }

    /** The tree sites inside one chunk. */
    List<TreeSpot> treeSpotsInChunk(int chunkX, int chunkZ, int centerX, int centerZ) {
        List<TreeSpot> spots = new ArrayList<>();
        if (!hasTrees) return spots;
        int minX = chunkX * 16 - centerX;
        int minZ = chunkZ * 16 - centerZ;
        for (int cx = Math.floorDiv(minX, TREE_CELL); cx <= Math.floorDiv(minX + 15, TREE_CELL); cx++) {
            for (int cz = Math.floorDiv(minZ, TREE_CELL); cz <= Math.floorDiv(minZ + 15, TREE_CELL); cz++) {
                TreeSite site = treeInCell(cx, cz);
                // Only sites inside this chunk are kept, so each tree is reported by exactly one
                // chunk even though cells straddle chunk borders.
                if (site == null || site.x() < minX || site.x() > minX + 15
                        || site.z() < minZ || site.z() > minZ + 15) continue;
                long spotSeed = (long) (InnerWorldNoise.hash(seed + 8100, site.x(), site.z()) * Long.MAX_VALUE);
                spots.add(new TreeSpot(new BlockPos(centerX + site.x(), site.y(), centerZ + site.z()),
                        site.feature(), spotSeed));
            }
        }
        return spots;
    }

    /** Whether this column has already been filled into the level. */
    boolean isColumnBuilt(ServerLevel level, int centerX, int centerZ, int lx, int lz) {
        Shape shape = shapeAt(lx, lz);
        return !level.getBlockState(new BlockPos(centerX + lx, shape.ground() - shape.thickness() + 2, centerZ + lz)).isAir();
    }

    // ----- grid features (floating islands and raised features) -----

    /** Grid cell size per feature kind. */
    private static int gridSize(InnerWorldProfile.FeatureType kind) {
        return switch (kind) {
            case SPIRES -> 22;
            case PILLARS -> 18;
            default -> 64;
        };
    }

    /** A grid cell's resolved feature: its centre, radius and height. */
    private record GridFeature(InnerWorldProfile.Feature feature, InnerWorldProfile.Variant variant,
                               double px, double pz, double radius, double height) { }

    /** Cache marker for a cell without a feature. */
    private static final GridFeature NONE = new GridFeature(null, null, 0.0, 0.0, 0.0, 0.0);
    private final Map<Long, GridFeature> gridCache = new HashMap<>();

    /**
     * The feature of a grid cell, cached per kind and cell. Cleared when it grows past its cap;
     * recomputation is deterministic.
     */
    private GridFeature gridFeature(InnerWorldProfile.FeatureType kind, int cx, int cz) {
        // The kind's ordinal takes the top bits, and 29 bits go to each coordinate, so each kind
        // keeps its own cells.
        long key = ((long) kind.ordinal() << 58) ^ ((long) (cx & 0x1fffffff) << 29) ^ (cz & 0x1fffffffL);
        GridFeature cached = gridCache.get(key);
        if (cached != null) return cached == NONE ? null : cached;
        GridFeature made = computeGridFeature(kind, cx, cz);
        if (gridCache.size() > 40_000) gridCache.clear();
        gridCache.put(key, made == null ? NONE : made);
        return made;
    }

    private GridFeature computeGridFeature(InnerWorldProfile.FeatureType kind, int cx, int cz) {
        long s = seed + 1000 + kind.ordinal() * 977L;
        double roll = InnerWorldNoise.hash(s, cx, cz);
        if (roll >= 0.45) return null;
        int g = gridSize(kind);
        double px = (cx + 0.2 + 0.6 * InnerWorldNoise.hash(s + 1, cx, cz)) * g;
        double pz = (cz + 0.2 + 0.6 * InnerWorldNoise.hash(s + 2, cx, cz)) * g;
        double d = Math.hypot(px, pz);
        if (d < (kind == InnerWorldProfile.FeatureType.FLOATING_ISLANDS ? 60.0 : 26.0)) return null;
        InnerWorldProfile.Variant variant = regionAt((int) px, (int) pz, d).a().variant();
        InnerWorldProfile.Feature found = null;
        for (InnerWorldProfile.Feature f : variant.features()) {
            if (f.type() == kind) {
                found = f;
                break;
            }
        }
        // The same roll gates both the 0.45 cap and the density, so a cell holds a feature with
        // chance min(0.45, density). Only the first feature of this kind in the variant counts.
        if (found == null || roll >= found.density()) return null;
        double radius = Mth.lerp(InnerWorldNoise.hash(s + 3, cx, cz), found.minSize(), found.maxSize());
        double height = Mth.lerp(InnerWorldNoise.hash(s + 4, cx, cz), found.minHeight(), found.maxHeight());
        return new GridFeature(found, variant, px, pz, radius, height);
    }

    /** A raised column top: mode 1 is the feature's solid block, mode 2 mesa strata. */
    private record Raise(int top, int mode, net.minecraft.world.level.block.Block block,
                         InnerWorldProfile.Palette palette) { }

    /** Grid features that raise columns above the ground. */
    private static final InnerWorldProfile.FeatureType[] RAISE_KINDS = {
            InnerWorldProfile.FeatureType.SPIRES, InnerWorldProfile.FeatureType.PILLARS,
            InnerWorldProfile.FeatureType.MESAS};

    private Raise raiseAt(int lx, int lz, int groundTop) {
        Raise best = null;
        for (InnerWorldProfile.FeatureType kind : RAISE_KINDS) {
            int g = gridSize(kind);
            int gx = Math.floorDiv(lx, g);
            int gz = Math.floorDiv(lz, g);
            // The 3×3 cells cover every feature whose radius is at most 1.2 cells, since each
            // centre lies at least 0.2 cells inside its own cell.
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    GridFeature gf = gridFeature(kind, gx + dx, gz + dz);
                    if (gf == null) continue;
                    // Mesas get a noisy rim.
                    double radius = kind == InnerWorldProfile.FeatureType.MESAS
                            ? gf.radius() * (0.92 + 0.16 * InnerWorldNoise.noise(seed + 90, lx / 9.0, lz / 9.0))
                            : gf.radius();
                    double d = Math.hypot(lx - gf.px(), lz - gf.pz());
                    if (d >= radius) continue;
                    int top = switch (kind) {
                        // Example: height 30 halfway out (d/r = 0.5) gives 30 · 0.5^1.4 ≈ 11
                        // blocks above the ground.
                        case SPIRES -> groundTop + (int) (gf.height() * Math.pow(1.0 - d / radius, 1.4));
                        case PILLARS -> groundTop + (int) gf.height();
                        // A mesa plateau sits at an absolute height of 120 + height. Where the
                        // ground is already that high it adds nothing and the check below skips
                        // it.
                        default -> Math.max(groundTop, 120 + (int) gf.height()); // mesa plateau
                    };
                    // The highest raise wins. On a tie the earlier kind in RAISE_KINDS, or the
                    // earlier cell, is kept. A raise that does not clear the ground is dropped.
                    if (top <= groundTop || (best != null && top <= best.top())) continue;
                    best = new Raise(top, kind == InnerWorldProfile.FeatureType.MESAS ? 2 : 1,
                            gf.feature().block().orElse(gf.variant().palette().stone()),
                            gf.variant().palette());
                }
        }
        return best;
    }

    private void islands(ServerLevel level, BlockPos.MutableBlockPos pos,
                         int x, int z, int lx, int lz) {
        int g = gridSize(InnerWorldProfile.FeatureType.FLOATING_ISLANDS);
        int gx = Math.floorDiv(lx, g);
        int gz = Math.floorDiv(lz, g);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                GridFeature gf = gridFeature(InnerWorldProfile.FeatureType.FLOATING_ISLANDS, gx + dx, gz + dz);
                if (gf == null) continue;
                double radius = gf.radius()
                        * (0.9 + 0.2 * InnerWorldNoise.noise(seed + 91, lx / 7.0, lz / 7.0));
                double d = Math.hypot(lx - gf.px(), lz - gf.pz());
                if (d >= radius * 0.97) continue;
                InnerWorldProfile.Palette palette = gf.variant().palette();
                // A lens: a low dome on top, a deeper rounded underside.
                net.minecraft.world.level.block.Block body = gf.feature().block().orElse(palette.stone());
                int centerY = 120 + (int) gf.height();
                // Example: radius 20 at the centre (k = 1) gives a dome 2 blocks up and an
                // underside 12 blocks down. k falls to 0 at the rim.
                double k = 1.0 - (d / radius) * (d / radius);
                int yTop = Math.min(300, centerY + (int) (radius * 0.14 * k));
                int yBottom = centerY - (int) (radius * 0.60 * k);
                for (int y = yBottom; y <= yTop; y++) {
                    net.minecraft.world.level.block.Block block = y == yTop ? palette.top()
                            : y >= yTop - 2 ? palette.sub() : body;
                    level.setBlock(pos.set(x, y, z), block.defaultBlockState(), SET_FLAGS);
                }
            }
    }

    // ----- ores and treasure -----

    /** Places 3D-noise ore blobs within each ore's depth band below the ground. */
    private void placeOres(ServerLevel level, BlockPos.MutableBlockPos pos, InnerWorldProfile.Variant variant,
                           int x, int z, int lx, int lz, int groundTop, int bottom) {
        List<InnerWorldProfile.Ore> ores = variant.resources().ores();
        for (int i = 0; i < ores.size(); i++) {
            InnerWorldProfile.Ore ore = ores.get(i);
            int minY = Math.max(bottom + 7, groundTop - ore.maxDepth());
            int maxY = Math.min(groundTop - 4, groundTop - ore.minDepth());
            // Density 0.5 gives a threshold of 0.25. A density of 2/3 or more gives a threshold of
            // 0 or below.
            double threshold = 1.0 - Mth.clamp(ore.density(), 0.0, 1.0) * 1.5;
            double scale = Math.max(1.5, ore.scale());
            BlockState state = ore.block().defaultBlockState();
            for (int y = minY; y <= maxY; y++) {
                // Each ore's seed depends on its list index, so reordering ores moves every blob.
                if (InnerWorldNoise.noise3(seed + 200 + i * 13L, lx / scale, y / scale, lz / scale) > threshold) {
                    level.setBlock(pos.set(x, y, z), state, SET_FLAGS);
                }
            }
        }
    }

    /** Grid cell size of treasure veins. */
    private static final int VEIN_CELL = 80;

    /** A treasure vein: a ball of one block around (px, y, pz). */
    private record Vein(double px, double pz, int y, int radius, net.minecraft.world.level.block.Block block) { }

    /**
     * The treasure vein of a cell, or null: placed by hash, its type drawn by weight from the
     * region's treasure list, and kept by that type's density.
     */
    private Vein veinInCell(int cx, int cz) {
        double px = (cx + 0.15 + 0.7 * InnerWorldNoise.hash(seed + 4001, cx, cz)) * VEIN_CELL;
        double pz = (cz + 0.15 + 0.7 * InnerWorldNoise.hash(seed + 4002, cx, cz)) * VEIN_CELL;
        double d = Math.hypot(px, pz);
        if (d < 30) return null; // the dais surroundings stay clear of veins
        Region region = regionAt((int) px, (int) pz, d);
        InnerWorldProfile.Variant variant = region.a().variant();
        List<InnerWorldProfile.Treasure> treasures = variant.resources().treasure();
        if (treasures.isEmpty()) return null;
        double totalWeight = 0;
        for (InnerWorldProfile.Treasure t : treasures) totalWeight += Math.max(0.0001, t.weight());
        double pick = InnerWorldNoise.hash(seed + 4004, cx, cz) * totalWeight;
        // The last entry stays as a fallback in case rounding leaves pick above 0 after the loop.
        InnerWorldProfile.Treasure type = treasures.get(treasures.size() - 1);
        for (InnerWorldProfile.Treasure t : treasures) {
            pick -= Math.max(0.0001, t.weight());
            if (pick <= 0) { type = t; break; }
        }
        if (InnerWorldNoise.hash(seed + 4003, cx, cz) >= type.density()) return null;
        int depth = (int) Mth.lerp(InnerWorldNoise.hash(seed + 4005, cx, cz),
                type.minDepth(), type.maxDepth());
        // The vein depth is measured from y 120, not from the local ground.
        return new Vein(px, pz, 120 - depth, Math.max(1, type.radius()), type.block());
    }

    /** Places the parts of nearby veins that fall into this column. */
    private void placeTreasure(ServerLevel level, BlockPos.MutableBlockPos pos,
                               int x, int z, int lx, int lz) {
        int gx = Math.floorDiv(lx, VEIN_CELL);
        int gz = Math.floorDiv(lz, VEIN_CELL);
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                Vein v = veinInCell(gx + dx, gz + dz);
                if (v == null) continue;
                double ddx = lx - v.px(), ddz = lz - v.pz();
                double hd2 = ddx * ddx + ddz * ddz;
                // Adding 0.5 rounds the ball's outline, so a radius-1 vein still covers its direct
                // neighbours.
                double r2 = v.radius() * v.radius() + 0.5;
                if (hd2 > r2) continue;
                net.minecraft.world.level.block.state.BlockState state = v.block().defaultBlockState();
                for (int y = v.y() - v.radius(); y <= v.y() + v.radius(); y++) {
                    double dy = y - v.y();
                    if (hd2 + dy * dy <= r2) {
                        level.setBlock(pos.set(x, y, z), state, SET_FLAGS);
                    }
                }
            }
    }

    /** World positions of the vein centres within {@code radius} of a point. */
    List<BlockPos> veinCentersNear(int plotCenterX, int plotCenterZ, double aroundX, double aroundZ, double radius) {
        List<BlockPos> result = new ArrayList<>();
        int minGx = Math.floorDiv((int) (aroundX - plotCenterX - radius), VEIN_CELL);
        int maxGx = Math.floorDiv((int) (aroundX - plotCenterX + radius), VEIN_CELL);
        int minGz = Math.floorDiv((int) (aroundZ - plotCenterZ - radius), VEIN_CELL);
        int maxGz = Math.floorDiv((int) (aroundZ - plotCenterZ + radius), VEIN_CELL);
        for (int gx = minGx; gx <= maxGx; gx++)
            for (int gz = minGz; gz <= maxGz; gz++) {
                Vein vein = veinInCell(gx, gz);
                if (vein == null) continue;
                double wx = plotCenterX + vein.px();
                double wz = plotCenterZ + vein.pz();
                if (Math.hypot(wx - aroundX, wz - aroundZ) <= radius) {
                    result.add(BlockPos.containing(wx, vein.y(), wz));
                }
            }
        return result;
    }

    // ----- herbs -----

    /** Cell size over which a herb's luck roll is shared. */
    private static final int HERB_CELL = 24;

    /** A herb site: the spawn entry, the cell's luck roll, and the theme it grows in. */
    record HerbSite(InnerWorldProfile.HerbSpawn spawn, double patchLuck,
                    InnerWorldProfile.Variant variant, Identifier path) { }

    /** The herb site of one column, or null: the first herb of the dominant theme whose roll
     *  passes its density. Columns within 10 blocks of the centre have none. */
    HerbSite herbAt(int lx, int lz) {
        double d = Math.sqrt((double) lx * lx + (double) lz * lz);
        if (d <= 10) return null;
        Region region = regionAt(lx, lz, d);
        InnerWorldProfile.Variant variant = region.dominant().variant();
        List<InnerWorldProfile.HerbSpawn> herbs = variant.resources().herbs();
        for (int i = 0; i < herbs.size(); i++) {
            // Each herb index rolls with its own seed. The first herb that passes wins the column.
            double roll = InnerWorldNoise.hash(seed + 5000 + i * 7L, lx, lz);
            if (roll < herbs.get(i).density()) {
                // The luck is shared by every column of the cell.
                double luck = InnerWorldNoise.hash(seed + 6000,
                        Math.floorDiv(lx, HERB_CELL), Math.floorDiv(lz, HERB_CELL));
                return new HerbSite(herbs.get(i), luck, variant, region.dominant().path());
            }
        }
        return null;
    }

    /** The seed of one herb column's growth roll. */
    long herbRollSeed(int lx, int lz) {
        return (long) (InnerWorldNoise.hash(seed + 7000, lx, lz) * Long.MAX_VALUE);
    }

    // ----- qi -----

    /** The qi at a plot chunk: its dominant theme, whether that is the core theme, and the
     *  fraction of sampled columns that sit in a spring. */
    record QiInfo(InnerWorldProfile.Variant variant, Identifier path, boolean strongest,
                  double springFraction) { }

    /** Samples the chunk on a 4×4 grid. */
    QiInfo qiAt(int chunkX, int chunkZ, int centerX, int centerZ) {
        int lx = chunkX * 16 + 8 - centerX;
        int lz = chunkZ * 16 + 8 - centerZ;
        Theme dominant = regionAt(lx, lz, Math.sqrt((double) lx * lx + (double) lz * lz)).dominant();
        Identifier corePath = themes.get(0).path();
        int springs = 0;
        for (int qx = 0; qx < 4; qx++)
            for (int qz = 0; qz < 4; qz++) {
                // The samples sit at offsets 2, 6, 10 and 14 in each axis. Columns within 16
                // blocks of the centre never count as springs.
                int sx = chunkX * 16 + qx * 4 + 2 - centerX;
                int sz = chunkZ * 16 + qz * 4 + 2 - centerZ;
                double d = Math.sqrt((double) sx * sx + (double) sz * sz);
                Water w = d <= 16 ? null : waterFor(regionAt(sx, sz, d), sx, sz, d);
                if (w != null && w.margin() >= 0
                        && w.feature().type() == InnerWorldProfile.FeatureType.SPRINGS) springs++;
            }
        return new QiInfo(dominant.variant(), dominant.path(),
                dominant.path() != null && dominant.path().equals(corePath), springs / 16.0);
    }
}
