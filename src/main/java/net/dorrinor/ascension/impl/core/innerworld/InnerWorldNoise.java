/*
 * Deterministic noise built on a 64-bit integer hash. Each lattice point gets a value in [0, 1),
 * and noise and noise3 blend the surrounding corners with a quintic fade curve, so values change
 * smoothly between points. Nothing is stored; every call recomputes its result from the seed and
 * the coordinates.
 */
package net.dorrinor.ascension.impl.core.innerworld;

/**
 * Pure, seeded noise for the inner world generator: a lattice hash and smooth value noise in two
 * and three dimensions. The same inputs always give the same output.
 */
final class InnerWorldNoise {

    private InnerWorldNoise() {}

    /** A uniform value in [0, 1) for one lattice point. */
    static double hash(long seed, int x, int z) {
        // Each coordinate is multiplied by its own 64-bit constant before mixing, so swapping x
        // and z gives a different point.
        return toUnit(mix(seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL)));
    }

    private static double hash3(long seed, int x, int y, int z) {
        return toUnit(mix(seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0x165667B19E3779F9L) ^ (z * 0xC2B2AE3D27D4EB4FL)));
    }

    /** Smooth 2-D value noise in [0, 1], centred on 0.5; one lattice cell per unit. */
    static double noise(long seed, double x, double z) {
        // Math.floor rather than a cast keeps negative inputs in the right cell: x = -0.5 gives x0
        // = -1 and a fraction of 0.5.
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        // fade(t) = 6t^5 - 15t^4 + 10t^3 has zero slope at 0 and 1, so the noise has no creases at
        // cell edges; fade(0.5) = 0.5.
        double fx = fade(x - x0), fz = fade(z - z0);
        double a = lerp(fx, hash(seed, x0, z0), hash(seed, x0 + 1, z0));
        double b = lerp(fx, hash(seed, x0, z0 + 1), hash(seed, x0 + 1, z0 + 1));
        return lerp(fz, a, b);
    }

    /** Smooth 3-D value noise in [0, 1], centred on 0.5. */
    static double noise3(long seed, double x, double y, double z) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = fade(x - x0), fy = fade(y - y0), fz = fade(z - z0);
        double[] plane = new double[2];
        for (int dy = 0; dy <= 1; dy++) {
            double a = lerp(fx, hash3(seed, x0, y0 + dy, z0), hash3(seed, x0 + 1, y0 + dy, z0));
            double b = lerp(fx, hash3(seed, x0, y0 + dy, z0 + 1), hash3(seed, x0 + 1, y0 + dy, z0 + 1));
            plane[dy] = lerp(fz, a, b);
        }
        return lerp(fy, plane[0], plane[1]);
    }

    /** 0 at or below {@code e0}, 1 at or above {@code e1}, a smooth Hermite curve between. */
    static double smoothstep(double e0, double e1, double x) {
        // Example: e0 = 0, e1 = 1 and x = 0.25 give t = 0.25 and a result of 0.0625 × 2.5 =
        // 0.15625.
        double t = Math.max(0.0, Math.min(1.0, (x - e0) / (e1 - e0)));
        return t * t * (3.0 - 2.0 * t);
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static long mix(long z) {
        // Rounds of xor-shift and multiply spread every input bit over the whole output.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static double toUnit(long bits) {
        // Keeps the top 53 bits and scales them by 2^-53, giving multiples of 2^-53 from 0 up to
        // just below 1.
        return (bits >>> 11) * 0x1.0p-53;
    }
}
