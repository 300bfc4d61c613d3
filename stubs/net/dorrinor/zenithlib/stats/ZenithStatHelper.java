// Stand-in for the maker's library net.dorrinor.zenithlib.stats.ZenithStatHelper (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.stats;

import net.dorrinor.zenithlib.common.ZenithRegistries;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public final class ZenithStatHelper {
    private ZenithStatHelper() {
    }

    /** The registered stat of this id, or null. */
    public static @Nullable Stat stat(Identifier id) {
        return ZenithRegistries.STAT_REGISTRY.getValue(id);
    }
}
