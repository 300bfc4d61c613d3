// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput (the game can't be had here): a ValueInput reading a CompoundTag, doing the real work.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

public final class TagValueInput implements ValueInput {
    private final HolderLookup.Provider lookup;
    private final CompoundTag input;

    private TagValueInput(HolderLookup.Provider lookup, CompoundTag input) {
        this.lookup = lookup;
        this.input = input;
    }

    /**
     * Minecraft's create also takes a ProblemReporter, but this stub has none, so read failures
     * are only logged or silently dropped.
     */
    public static ValueInput create(HolderLookup.Provider lookup, CompoundTag input) { return new TagValueInput(lookup, input); }

    public static ValueInput create(CompoundTag input) { return new TagValueInput(RegistryAccess.EMPTY, input); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        // Parses with plain NbtOps, so the stored lookup never reaches the codec, unlike
        // Minecraft, which decodes through the lookup's registry-aware ops.
        return tag == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, tag)
                .ifError(e -> org.slf4j.LoggerFactory.getLogger(TagValueInput.class).warn("Failed to read '{}': {}", key, e.message()))
                .result();
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) { return codec.codec().parse(NbtOps.INSTANCE, input).result(); }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(c -> new TagValueInput(lookup, c));
    }

    @Override
    public ValueInput childOrEmpty(String key) { return new TagValueInput(lookup, input.getCompoundOrEmpty(key)); }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(this::children);
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) { return childrenList(key).orElseGet(() -> children(new ListTag())); }

    private ValueInputList children(ListTag list) {
        List<ValueInput> children = list.stream().filter(t -> t instanceof CompoundTag)
                .map(t -> (ValueInput) new TagValueInput(lookup, (CompoundTag) t)).toList();
        return new ValueInputList() {
            @Override public boolean isEmpty() { return children.isEmpty(); }
            @Override public Stream<ValueInput> stream() { return children.stream(); }
            @Override public Iterator<ValueInput> iterator() { return children.iterator(); }
        };
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> {
            List<T> values = list.stream().flatMap(t -> codec.parse(NbtOps.INSTANCE, t).result().stream()).toList();
            return new TypedInputList<>() {
                @Override public boolean isEmpty() { return values.isEmpty(); }
                @Override public Stream<T> stream() { return values.stream(); }
                @Override public Iterator<T> iterator() { return values.iterator(); }
            };
        });
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> new TypedInputList<>() {
            @Override public boolean isEmpty() { return true; }
            @Override public Stream<T> stream() { return Stream.empty(); }
            @Override public Iterator<T> iterator() { return java.util.Collections.emptyIterator(); }
        });
    }

    @Override public boolean getBooleanOr(String key, boolean def) { return input.getBooleanOr(key, def); }
    @Override public byte getByteOr(String key, byte def) { return input.getByteOr(key, def); }
    @Override public int getShortOr(String key, short def) { return input.getShortOr(key, def); }
    @Override public Optional<Integer> getInt(String key) { return input.getInt(key); }
    @Override public int getIntOr(String key, int def) { return input.getIntOr(key, def); }
    @Override public Optional<Long> getLong(String key) { return input.getLong(key); }
    @Override public long getLongOr(String key, long def) { return input.getLongOr(key, def); }
    @Override public float getFloatOr(String key, float def) { return input.getFloatOr(key, def); }
    @Override public double getDoubleOr(String key, double def) { return input.getDoubleOr(key, def); }
    @Override public Optional<String> getString(String key) { return input.getString(key); }
    @Override public String getStringOr(String key, String def) { return input.getStringOr(key, def); }

    @Override
    public Optional<int[]> getIntArray(String key) {
        // Reads a list of numeric tags and turns any non-numeric entry into 0, to match this
        // stub's TagValueOutput.putIntArray, whereas Minecraft reads an int-array tag.
        return input.getList(key).map(l -> l.stream().mapToInt(t -> t instanceof NumericTag n ? n.intValue() : 0).toArray());
    }

    @Override public HolderLookup.Provider lookup() { return lookup; }
}
