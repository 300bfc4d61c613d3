// Stand-in for the maker's library net.dorrinor.zenithlib.stats.Stat (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.stats;

/** A value an entity's origin source holds, registered in ZenithRegistries.STAT_REGISTRY. */
public final class Stat {
    private final double defaultValue;

    public Stat(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The value before any modifier. */
    public double getDefaultValue() {
        return defaultValue;
    }
}
