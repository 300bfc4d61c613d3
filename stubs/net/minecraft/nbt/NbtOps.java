// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (the game can't be had here): codecs over saved values, doing the real work.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override public Tag createNumeric(Number value) { return new NumericTag(value); }

    @Override public Tag createBoolean(boolean value) { return new NumericTag((byte) (value ? 1 : 0)); }

    @Override public Tag createString(String value) { return new StringTag(value); }

    @Override
    public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        // Any key tag is turned to text through getAsString here, whereas Minecraft's NbtOps
        // throws on a key that is not a string tag.
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag c
                ? DataResult.success(c.entrySet().stream().map(e -> Pair.of((Tag) new StringTag(e.getKey()), e.getValue())))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        if (!(key instanceof StringTag s)) return DataResult.error(() -> "key is not a string: " + key);
        CompoundTag out = map instanceof CompoundTag c ? c.copy() : new CompoundTag();
        out.put(s.value(), value);
        return DataResult.success(out);
    }

    @Override
    public String toString() { return "NBT"; }
}
