// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (the game can't be had here): saved values by key, doing the real work.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    /**
     * LinkedHashMap keeps entries in insertion order, whereas Minecraft's CompoundTag uses a
     * HashMap and keeps no order.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }

    private CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    /**
     * Accepts a null value here, whereas Minecraft's put throws IllegalArgumentException for one.
     */
    public @Nullable Tag put(String key, Tag value) { return tags.put(key, value); }

    public @Nullable Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public void remove(String key) { tags.remove(key); }

    public Set<String> keySet() { return tags.keySet(); }

    public Set<Map.Entry<String, Tag>> entrySet() { return tags.entrySet(); }

    public int size() { return tags.size(); }

    public boolean isEmpty() { return tags.isEmpty(); }

    public void putByte(String key, byte value) { put(key, new NumericTag(value)); }
    public void putShort(String key, short value) { put(key, new NumericTag(value)); }
    public void putInt(String key, int value) { put(key, new NumericTag(value)); }
    public void putLong(String key, long value) { put(key, new NumericTag(value)); }
    public void putFloat(String key, float value) { put(key, new NumericTag(value)); }
    public void putDouble(String key, double value) { put(key, new NumericTag(value)); }
    public void putBoolean(String key, boolean value) { put(key, new NumericTag((byte) (value ? 1 : 0))); }
    public void putString(String key, String value) { put(key, new StringTag(value)); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.value()) : Optional.empty();
    }

    public Optional<Byte> getByte(String key) { return number(key).map(Number::byteValue); }
    public Optional<Short> getShort(String key) { return number(key).map(Number::shortValue); }
    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }

    public byte getByteOr(String key, byte def) { return getByte(key).orElse(def); }
    public short getShortOr(String key, short def) { return getShort(key).orElse(def); }
    public int getIntOr(String key, int def) { return getInt(key).orElse(def); }
    public long getLongOr(String key, long def) { return getLong(key).orElse(def); }
    public float getFloatOr(String key, float def) { return getFloat(key).orElse(def); }
    public double getDoubleOr(String key, double def) { return getDouble(key).orElse(def); }
    public boolean getBooleanOr(String key, boolean def) { return getBoolean(key).orElse(def); }
    public String getStringOr(String key, String def) { return getString(key).orElse(def); }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    /** Writes {@code value} under {@code key} through the codec (a failed encode leaves the key unset). */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> put(key, tag));
    }

    /** Reads the value under {@code key} through the codec; empty when absent or undecodable. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = get(key);
        return tag == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, tag).result();
    }

    /** Copies every entry of {@code other} in; nested compounds are merged. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return new CompoundTag(copy);
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag other && tags.equals(other.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        // Joins key:value pairs without quoting, whereas Minecraft prints SNBT.
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
