package net.dorrinor.ascension.chunks.atmospheric_qi;

import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonusHolder;

/**
 * The path affinities of a chunk's atmosphere, kept as path bonuses (category ascension:affinity)
 * in the same form an entity keeps its own.
 */
public class ChunkPathAffinityProvider extends PathBonusHolder {
}
