// Stand-in for Minecraft's net.minecraft.nbt.ListTag (the game can't be had here): a saved list.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This stub's ListTag is only Iterable, whereas Minecraft's ListTag is a java.util.List.
 */
public final class ListTag implements Tag, Iterable<Tag> {
    private final List<Tag> list;

    public ListTag() { this(new ArrayList<>()); }

    public ListTag(List<Tag> list) { this.list = new ArrayList<>(list); }

    public boolean add(Tag tag) { return list.add(tag); }

    public Tag get(int index) { return list.get(index); }

    public Tag remove(int index) { return list.remove(index); }

    public int size() { return list.size(); }

    public boolean isEmpty() { return list.isEmpty(); }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) { return getCompound(index).orElseGet(CompoundTag::new); }

    public Stream<Tag> stream() { return list.stream(); }

    @Override public Iterator<Tag> iterator() { return list.iterator(); }

    @Override
    public ListTag copy() { return new ListTag(list.stream().map(Tag::copy).toList()); }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag other && list.equals(other.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
