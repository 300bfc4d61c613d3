// Stand-in for Minecraft's net.minecraft.world.phys.Vec3 (the game can't be had here): an immutable 3D vector doing the real math.
package net.minecraft.world.phys;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.BlockPos;
import org.joml.Vector3f;

import java.util.List;

public class Vec3 {
    public static final Codec<Vec3> CODEC = Codec.DOUBLE.listOf().comapFlatMap(
            list -> list.size() == 3 ? DataResult.success(new Vec3(list.get(0), list.get(1), list.get(2)))
                    : DataResult.error(() -> "Vec3 needs 3 values, got " + list.size()),
            vec -> List.of(vec.x, vec.y, vec.z));
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public Vec3(Vector3f vector) { this(vector.x, vector.y, vector.z); }

    public static Vec3 atCenterOf(BlockPos pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }
    public static Vec3 atBottomCenterOf(BlockPos pos) { return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5); }
    public static Vec3 atLowerCornerOf(BlockPos pos) { return new Vec3(pos.getX(), pos.getY(), pos.getZ()); }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 add(Vec3 other) { return add(other.x, other.y, other.z); }
    public Vec3 subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vec3 subtract(Vec3 other) { return subtract(other.x, other.y, other.z); }
    public Vec3 scale(double factor) { return new Vec3(x * factor, y * factor, z * factor); }
    public Vec3 multiply(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 multiply(Vec3 other) { return multiply(other.x, other.y, other.z); }
    public Vec3 reverse() { return scale(-1); }
    public Vec3 vectorTo(Vec3 other) { return other.subtract(this); }

    public Vec3 normalize() {
        double length = length();
        return length < 1.0E-5 ? ZERO : new Vec3(x / length, y / length, z / length);
    }

    public double dot(Vec3 other) { return x * other.x + y * other.y + z * other.z; }
    public Vec3 cross(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double length() { return Math.sqrt(lengthSqr()); }
    public double lengthSqr() { return x * x + y * y + z * z; }
    public double horizontalDistance() { return Math.sqrt(horizontalDistanceSqr()); }
    public double horizontalDistanceSqr() { return x * x + z * z; }
    public double distanceTo(Vec3 other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Vec3 other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public boolean closerThan(Vec3 other, double distance) { return distanceToSqr(other) < distance * distance; }

    public Vec3 lerp(Vec3 to, double delta) { return new Vec3(x + (to.x - x) * delta, y + (to.y - y) * delta, z + (to.z - z) * delta); }

    public Vec3 with(net.minecraft.core.Direction.Axis axis, double value) {
        return switch (axis) { case X -> new Vec3(value, y, z); case Y -> new Vec3(x, value, z); case Z -> new Vec3(x, y, value); };
    }

    public Vec3 xRot(float radians) {
        // Uses exact Math.cos and Math.sin, whereas Minecraft's Vec3 uses Mth's table-based float
        // sine and cosine, so results can differ slightly.
        double cos = Math.cos(radians), sin = Math.sin(radians);
        return new Vec3(x, y * cos + z * sin, z * cos - y * sin);
    }

    public Vec3 yRot(float radians) {
        double cos = Math.cos(radians), sin = Math.sin(radians);
        return new Vec3(x * cos + z * sin, y, z * cos - x * sin);
    }

    public boolean isFinite() { return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z); }

    public Vector3f toVector3f() { return new Vector3f((float) x, (float) y, (float) z); }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }

    @Override public int hashCode() { return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z); }

    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
