// Stand-in for Minecraft's net.minecraft.core.Vec3i (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

/** An integer 3D vector. */
public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);

    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    /**
     * Always builds a new vector; the game returns this same instance for a zero offset.
     */
    public Vec3i offset(int dx, int dy, int dz) { return new Vec3i(x + dx, y + dy, z + dz); }

    public Vec3i multiply(int scale) { return new Vec3i(x * scale, y * scale, z * scale); }

    public Vec3i cross(Vec3i o) { return new Vec3i(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }

    public double distSqr(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(Vec3i o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }

    public boolean closerThan(Vec3i o, double distance) { return distSqr(o) < distance * distance; }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Vec3i v && x == v.x && y == v.y && z == v.z);
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.y) return Integer.compare(y, o.y);
        if (z != o.z) return Integer.compare(z, o.z);
        return Integer.compare(x, o.x);
    }

    /**
     * Prints [x, y, z], unlike the game's labelled field format.
     */
    @Override
    public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
