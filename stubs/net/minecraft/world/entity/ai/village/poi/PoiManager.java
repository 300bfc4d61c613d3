// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiManager (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** Points of interest of a level by position (none unless added: no world generation here). */
public class PoiManager {
    private final Map<BlockPos, Holder<PoiType>> records = new LinkedHashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), type); }

    public void remove(BlockPos pos) { records.remove(pos); }

    /**
     * Occupancy is ignored here, while Minecraft counts only the records that match it.
     */
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance, Occupancy occupancy) {
        return records.entrySet().stream()
                .filter(e -> typePredicate.test(e.getValue()) && e.getKey().distSqr(pos) <= (double) distance * distance)
                .map(Map.Entry::getKey)
                .min(Comparator.comparingDouble(p -> p.distSqr(pos)));
    }

    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }
}
