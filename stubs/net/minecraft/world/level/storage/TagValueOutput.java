// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueOutput (the game can't be had here): a ValueOutput writing into a CompoundTag, doing the real work.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import org.jspecify.annotations.Nullable;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag output;

    private TagValueOutput(CompoundTag output) { this.output = output; }

    /** A fresh, empty output; {@link #buildResult()} gives what was written. */
    public static TagValueOutput create() { return new TagValueOutput(new CompoundTag()); }

    /** Writes into an existing compound. */
    public static TagValueOutput into(CompoundTag tag) { return new TagValueOutput(tag); }

    public CompoundTag buildResult() { return output; }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Encodes with plain NbtOps and no lookup, unlike Minecraft's output, which takes a
        // ProblemReporter and a registry lookup and encodes through registry-aware ops.
        codec.encodeStart(NbtOps.INSTANCE, value)
                .ifSuccess(tag -> output.put(key, tag))
                .ifError(e -> org.slf4j.LoggerFactory.getLogger(TagValueOutput.class).warn("Failed to save '{}': {}", key, e.message()));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) store(key, codec, value);
    }

    @Override
    public <T> void store(MapCodec<T> codec, T value) {
        codec.codec().encodeStart(NbtOps.INSTANCE, value).ifSuccess(tag -> {
            if (tag instanceof CompoundTag c) output.merge(c);
        });
    }

    @Override public void putBoolean(String key, boolean value) { output.putBoolean(key, value); }
    @Override public void putByte(String key, byte value) { output.putByte(key, value); }
    @Override public void putShort(String key, short value) { output.putShort(key, value); }
    @Override public void putInt(String key, int value) { output.putInt(key, value); }
    @Override public void putLong(String key, long value) { output.putLong(key, value); }
    @Override public void putFloat(String key, float value) { output.putFloat(key, value); }
    @Override public void putDouble(String key, double value) { output.putDouble(key, value); }
    @Override public void putString(String key, String value) { output.putString(key, value); }

    @Override
    public void putIntArray(String key, int[] value) {
        // Writes a list of numeric tags, whereas Minecraft writes an int-array tag.
        output.put(key, new ListTag(Arrays.stream(value).mapToObj(i -> (Tag) new NumericTag(i)).toList()));
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        output.put(key, child);
        return new TagValueOutput(child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(child);
            }

            @Override public void discardLast() { list.remove(list.size() - 1); }

            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        output.put(key, list);
        return new TypedOutputList<>() {
            @Override public void add(T value) { codec.encodeStart(NbtOps.INSTANCE, value).ifSuccess(list::add); }

            @Override public boolean isEmpty() { return list.isEmpty(); }
        };
    }

    @Override public void discard(String key) { output.remove(key); }

    @Override public boolean isEmpty() { return output.isEmpty(); }
}
