// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer (the game can't be had here): a plain cube of values.
package net.minecraft.world.level.chunk;

public class PalettedContainer<T> {
    private final int size;
    /**
     * One Object per cell; Minecraft packs palette indices into bits instead.
     */
    private final Object[] values;

    public PalettedContainer(int size, T initial) {
        this.size = size;
        this.values = new Object[size * size * size];
        java.util.Arrays.fill(values, initial);
    }

    private int index(int x, int y, int z) { return (y * size + z) * size + x; }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) { return (T) values[index(x, y, z)]; }

    public void set(int x, int y, int z, T value) { values[index(x, y, z)] = value; }

    public T getAndSet(int x, int y, int z, T value) { T old = get(x, y, z); set(x, y, z, value); return old; }
}
