// Stand-in for Minecraft's net.minecraft.util.RandomSource (the game can't be had here): a seeded java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Simple(new Random()); }
    static RandomSource create(long seed) { return new Simple(new Random(seed)); }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
    double nextGaussian();
    void setSeed(long seed);

    /**
     * An empty range gives origin here, so nextInt(5, 5) returns 5; the game's RandomSource throws
     * IllegalArgumentException when origin >= bound.
     */
    default int nextInt(int origin, int bound) { return origin >= bound ? origin : origin + nextInt(bound - origin); }

    record Simple(Random random) implements RandomSource {
        public int nextInt() { return random.nextInt(); }
        public int nextInt(int bound) { return random.nextInt(bound); }
        public long nextLong() { return random.nextLong(); }
        public float nextFloat() { return random.nextFloat(); }
        public double nextDouble() { return random.nextDouble(); }
        public boolean nextBoolean() { return random.nextBoolean(); }
        public double nextGaussian() { return random.nextGaussian(); }
        public void setSeed(long seed) { random.setSeed(seed); }
    }
}
