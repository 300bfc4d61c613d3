// Stand-in for NeoForge's net.neoforged.neoforge.fluids.FluidType (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.fluids;

/** A kind of fluid with its properties (only kept; no fluid physics here). */
public class FluidType {
    private final boolean waterLike;

    public FluidType(Properties properties) { this.waterLike = properties.waterLike; }

    public boolean getIsWaterLike() { return waterLike; }

    public static final class Properties {
        private boolean waterLike;

        private Properties() { }

        public static Properties create() { return new Properties(); }

        public Properties waterLike() { waterLike = true; return this; }
    }
}
