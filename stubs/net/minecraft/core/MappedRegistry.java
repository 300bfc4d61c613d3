// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (the game can't be had here): the host's registry, ids to values in registration order.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byIndex = new ArrayList<>();
    /** Tag contents as written: element ids and, prefixed by '#', other tags. */
    private final Map<TagKey<T>, List<String>> tags = new LinkedHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, Object>> dataMaps = new HashMap<>();
    private @Nullable Identifier defaultKey;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** For a defaulted registry (items, blocks...): unknown ids read as this entry when it exists. */
    public MappedRegistry<T> defaultKey(@Nullable Identifier defaultKey) {
        this.defaultKey = defaultKey;
        return this;
    }

    public Holder.Reference<T> register(ResourceKey<T> elementKey, T value) {
        if (byId.containsKey(elementKey.identifier())) throw new IllegalStateException("Adding duplicate key '" + elementKey.identifier() + "' to registry " + key.identifier());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        Holder.Reference<T> reference = new Holder.Reference<>(this, elementKey, value);
        byId.put(elementKey.identifier(), reference);
        byValue.put(value, reference);
        byIndex.add(reference);
        return reference;
    }

    /** Empties the registry (a datapack reload refills it). */
    public void clear() {
        byId.clear();
        byValue.clear();
        byIndex.clear();
        tags.clear();
        dataMaps.clear();
    }

    public void clearTags() {
        tags.clear();
    }

    /** Adds entries (element ids or {@code #tag} ids) to a tag; {@code replace} drops what was there. */
    public void addToTag(TagKey<T> tag, List<String> entries, boolean replace) {
        List<String> list = tags.computeIfAbsent(tag, k -> new ArrayList<>());
        if (replace) list.clear();
        list.addAll(entries);
    }

    public <A> void setData(DataMapType<T, A> type, ResourceKey<T> element, @Nullable A value) {
        Map<ResourceKey<T>, Object> map = dataMaps.computeIfAbsent(type, k -> new LinkedHashMap<>());
        if (value == null) map.remove(element);
        else map.put(element, value);
    }

    public void clearData(DataMapType<T, ?> type) {
        dataMaps.remove(type);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultKey != null) ref = byId.get(defaultKey);
        return ref == null || !ref.isBound() ? null : ref.value();
    }

    /** Unlike {@link #getValue}, never falls back to the default entry. */
    @Override
    public Optional<T> getOptional(@Nullable Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null || !ref.isBound() ? Optional.empty() : Optional.of(ref.value());
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceKey<T> key) { return getOptional(key == null ? null : key.identifier()); }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return tags.containsKey(tag) ? Optional.of(named(tag)) : Optional.empty();
    }

    /** Unlike the game, a tag that no data file filled reads as an empty set rather than failing. */
    @Override
    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) { return named(tag); }

    private HolderSet.Named<T> named(TagKey<T> tag) {
        return new HolderSet.Named<>(tag, () -> {
            Set<Identifier> ids = new LinkedHashSet<>();
            collect(tag, ids, new HashSet<>());
            List<Holder<T>> out = new ArrayList<>();
            for (Identifier id : ids) {
                Holder.Reference<T> ref = byId.get(id);
                // An id with no registered element is silently skipped and the rest of the tag
                // kept. The game instead reports the tag as missing references when loading it and
                // does not load it.
                if (ref != null) out.add(ref);
            }
            return out;
        });
    }

    private void collect(TagKey<T> tag, Set<Identifier> out, Set<TagKey<T>> seen) {
        if (!seen.add(tag)) return;
        for (String entry : tags.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) collect(TagKey.create(key, Identifier.parse(entry.substring(1))), out, seen);
            else out.add(Identifier.parse(entry));
        }
    }

    @Override
    public boolean isInTag(TagKey<T> tag, ResourceKey<T> element) {
        Set<Identifier> ids = new HashSet<>();
        collect(tag, ids, new HashSet<>());
        return ids.contains(element.identifier());
    }

    @Override
    public Stream<TagKey<T>> tagsOf(ResourceKey<T> element) {
        return new ArrayList<>(tags.keySet()).stream().filter(tag -> isInTag(tag, element));
    }

    @Override public Stream<HolderSet.Named<T>> listTags() { return new ArrayList<>(tags.keySet()).stream().map(this::named); }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public int getId(@Nullable T value) {
        Holder.Reference<T> ref = value == null ? null : byValue.get(value);
        return ref == null ? -1 : byIndex.indexOf(ref);
    }

    @Override
    public @Nullable T byId(int id) {
        return id < 0 || id >= byIndex.size() ? null : byIndex.get(id).value();
    }

    @Override public int size() { return byId.size(); }

    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return byIndex.stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byIndex) set.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return set;
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Stream<Holder.Reference<T>> listElements() { return new ArrayList<>(byIndex).stream(); }

    @Override
    @SuppressWarnings("unchecked")
    public <A> @Nullable A getData(DataMapType<T, A> type, ResourceKey<T> element) {
        Map<ResourceKey<T>, Object> map = dataMaps.get(type);
        return map == null ? null : (A) map.get(element);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> Map<ResourceKey<T>, A> getDataMap(DataMapType<T, A> type) {
        return (Map<ResourceKey<T>, A>) (Map<?, ?>) Collections.unmodifiableMap(dataMaps.getOrDefault(type, Map.of()));
    }

    @Override
    public Iterator<T> iterator() { return byIndex.stream().map(Holder.Reference::value).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.identifier() + "]"; }
}
