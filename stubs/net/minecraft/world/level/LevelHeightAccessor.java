// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (the game can't be had here): the build height range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    /** The highest buildable y (inclusive). */
    default int getMaxY() { return getMinY() + getHeight() - 1; }

    static LevelHeightAccessor create(int minY, int height) {
        return new LevelHeightAccessor() {
            @Override public int getMinY() { return minY; }
            @Override public int getHeight() { return height; }
        };
    }
}
