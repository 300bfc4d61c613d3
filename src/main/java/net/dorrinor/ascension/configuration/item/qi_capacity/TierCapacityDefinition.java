package net.dorrinor.ascension.configuration.item.qi_capacity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;
import java.util.function.Function;

/**
 * A definition for a set of qi capacities.
 * @param capacity Qi capacity for each item tier.
 */
public record TierCapacityDefinition(Map<String, Long> capacity) {
    /**
     * A negative capacity fails decoding instead of being clamped.
     */
    public static Codec<TierCapacityDefinition> CODEC = Codec.unboundedMap(Codec.STRING, longRange(0, Long.MAX_VALUE))
            .xmap(TierCapacityDefinition::new, TierCapacityDefinition::capacity);

    /**
     * Checks the range in both directions, so an out-of-range value fails encoding as well as
     * decoding.
     */
    public static Codec<Long> longRange(long min, long max) {
        Function<Long, DataResult<Long>> checkedBlockId = Codec.checkRange(min, max);
        return Codec.LONG.flatXmap(checkedBlockId, checkedBlockId);
    }
}
