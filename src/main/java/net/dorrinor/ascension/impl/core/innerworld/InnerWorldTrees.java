/*
 * Places trees in a player's inner-world plot as its chunks finish building. onChunkBuilt
 * re-checks the built chunk and its eight neighbours through tryChunk. tryChunk places a chunk's
 * tree spots only once that chunk and all eight neighbours are built, so trees reaching over a
 * chunk edge land on finished ground. DONE, the feature cache and the warned-id set are static and
 * shared by all plots, and clear empties all three.
 */
package net.dorrinor.ascension.impl.core.innerworld;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.dorrinor.ascension.AscensionCraft;

public final class InnerWorldTrees {
  private InnerWorldTrees() {}

  /**
   * Keys are "plotIndex:chunkX:chunkZ", so plot 3, chunk (-2, 5) becomes "3:-2:5".
   */
  private static final Set<String> DONE = new HashSet<>();

  private static final Map<Identifier, ConfiguredFeature<?, ?>> FEATURES = new HashMap<>();
  private static final Set<Identifier> WARNED = new HashSet<>();

  static void clear() {
    DONE.clear();
    FEATURES.clear();
    WARNED.clear();
  }

  static void onChunkBuilt(
      final ServerLevel level,
      final SeededWorld world,
      final InnerWorldPlots.Plot plot,
      final int chunkX,
      final int chunkZ,
      final BlockPos center) {
    // A world without trees skips the whole 3x3 retry.
    if (!world.hasTrees()) {
      return;
    }
    for (int dx = -1; dx <= 1; dx++) {
      for (int dz = -1; dz <= 1; dz++) {
        tryChunk(level, world, plot, chunkX + dx, chunkZ + dz, center);
      }
    }
  }

  // Places a spot if its chunk and the ring it reaches into are all built. Skipped silently when any
  // isn't: the built chunk that completes that ring retries and places it, exactly once, from DONE.
  private static void tryChunk(
      final ServerLevel level,
      final SeededWorld world,
      final InnerWorldPlots.Plot plot,
      final int chunkX,
      final int chunkZ,
      final BlockPos center) {
    final String key = plot.index + ":" + chunkX + ":" + chunkZ;
    if (DONE.contains(key)) {
      return;
    }
    for (int ox = -1; ox <= 1; ox++) {
      for (int oz = -1; oz <= 1; oz++) {
        // Samples each chunk's middle block relative to the plot centre: chunk 2 with centre x 40
        // gives 2*16+8-40 = 0.
        final int lx = (chunkX + ox) * 16 + 8 - center.getX();
        final int lz = (chunkZ + oz) * 16 + 8 - center.getZ();
        if (!world.isColumnBuilt(level, center.getX(), center.getZ(), lx, lz)) {
          return;
        }
      }
    }
    // Marked before placing, so later retries from neighbouring chunks return early at the DONE
    // check.
    DONE.add(key);

    final InnerWorldHeightGenerator generator = InnerWorldStructures.generator(level);
    for (final SeededWorld.TreeSpot spot :
        world.treeSpotsInChunk(chunkX, chunkZ, center.getX(), center.getZ())) {
      if (insideStructure(plot, spot.pos())) {
        continue;
      }
      final ConfiguredFeature<?, ?> feature = feature(level, spot.feature());
      if (feature != null) {
        // The random source is seeded from the spot's own seed, so a given spot always gets the
        // same tree.
        feature.place(level, generator, RandomSource.create(spot.seed()), spot.pos());
      }
    }
  }

  private static boolean insideStructure(final InnerWorldPlots.Plot plot, final BlockPos pos) {
    // Each box is read as {minX, minZ, maxX, maxZ}, with both ends inclusive.
    for (final int[] box : plot.structureBoxes) {
      if (pos.getX() >= box[0]
          && pos.getX() <= box[2]
          && pos.getZ() >= box[1]
          && pos.getZ() <= box[3]) {
        return true;
      }
    }
    return false;
  }

  private static ConfiguredFeature<?, ?> feature(final ServerLevel level, final Identifier id) {
    final ConfiguredFeature<?, ?> cached = FEATURES.get(id);
    if (cached != null) {
      return cached;
    }
    final var holder =
        level
            .registryAccess()
            .lookupOrThrow(Registries.CONFIGURED_FEATURE)
            .get(ResourceKey.create(Registries.CONFIGURED_FEATURE, id));
    if (holder.isEmpty()) {
      // WARNED.add is true only the first time, so each unknown id is logged once. Misses are not
      // cached, so the registry lookup runs again for every spot that uses that id.
      if (WARNED.add(id)) {
        AscensionCraft.LOGGER.warn(
            "Inner World trees: unknown configured feature '{}' in a profile, skipping it.", id);
      }
      return null;
    }
    final ConfiguredFeature<?, ?> value = holder.get().value();
    FEATURES.put(id, value);
    return value;
  }
}
