// Stand-in for Minecraft's net.minecraft.core.HolderSet (the game can't be had here): only the members the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** A set of holders: either listed directly or the members of a tag. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

    @Override
    default Iterator<Holder<T>> iterator() { return stream().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    record Direct<T>(List<Holder<T>> holders) implements HolderSet<T> {
        @Override public Stream<Holder<T>> stream() { return holders.stream(); }
        @Override public int size() { return holders.size(); }
        @Override public boolean contains(Holder<T> holder) { return holders.stream().anyMatch(h -> h == holder || h.is(holder)); }
    }

    /** The members of a tag; read when asked, so tags loaded later are seen. */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> members;

        public Named(TagKey<T> key, Supplier<List<Holder<T>>> members) {
            this.key = key;
            this.members = members;
        }

        public TagKey<T> key() { return key; }

        @Override public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Stream<Holder<T>> stream() { return members.get().stream(); }
        @Override public int size() { return members.get().size(); }
        @Override public boolean contains(Holder<T> holder) { return holder.is(key); }
    }
}
