package net.dorrinor.ascension.api.ascension.core.path.interaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.configuration.ConfigurationDataMaps;

import org.jspecify.annotations.Nullable;

/**
 * Lookup utility for {@link PathInteraction} data attached to paths via data maps.
 */
public final class PathInteractionHelper {

    /**
     * Holds only static lookups and is never instantiated.
     */
    private PathInteractionHelper() {}

    /**
     * Returns all interactions for a target path.
     */
    public static List<PathInteraction> getInteractions(RegistryAccess access, Identifier target) {
        final Registry<Path<?>> registry = CoreRegistries.PATH_REGISTRY.get(access);

        // Interactions are stored on the target path's data map entry, so this is a single keyed
        // lookup.
        final List<PathInteraction.Entry> entries = registry.getData(
            ConfigurationDataMaps.PATH_INTERACTIONS,
            ResourceKey.create(CoreRegistries.PATH_REGISTRY.key(), target)
        );

        // A path without an entry has no interactions. This list is immutable, while non-empty
        // results are new ArrayLists, so callers should not mutate the result.
        if (entries == null) {return List.of();}

        final List<PathInteraction> interactions = new ArrayList<>(entries.size());

        for (final PathInteraction.Entry entry : entries) {
            // Each resolved interaction takes the looked-up path as its target.
            interactions.add(entry.resolve(target));
        }

        return interactions;
    }

    /**
     * Returns interactions of a specific type for a target path.
     */
    public static List<PathInteraction> getInteractions(
        RegistryAccess access,
        Identifier target,
        PathInteractionType type
    ) {
        // Filters the full list and keeps the declared order. The result may be empty, but it is
        // never null.
        final List<PathInteraction> result = new ArrayList<>();

        for (final PathInteraction i : getInteractions(access, target)) {
            if (i.type() == type) {result.add(i);}
        }

        return result;
    }

    /**
     * Returns all {@link PathInteractionType#RELATED} interactions for a path.
     */
    public static List<PathInteraction> getRelated(RegistryAccess access, Identifier target) {
        return getInteractions(access, target, PathInteractionType.RELATED);
    }

    /**
     * Returns all {@link PathInteractionType#GENERATIVE} interactions for a path.
     */
    public static List<PathInteraction> getGenerative(RegistryAccess access, Identifier target) {
        return getInteractions(access, target, PathInteractionType.GENERATIVE);
    }

    /**
     * Returns all {@link PathInteractionType#DESTRUCTIVE} interactions for a path.
     */
    public static List<PathInteraction> getDestructive(RegistryAccess access, Identifier target) {
        return getInteractions(access, target, PathInteractionType.DESTRUCTIVE);
    }

    /**
     * Returns all interactions originating from a given source path.
     */
    public static List<PathInteraction> getInteractionsFrom(
        RegistryAccess access,
        Identifier source
    ) {
        final List<PathInteraction> result = new ArrayList<>();
        // Nothing is indexed by source, so this scans every path's entries. The cost grows with
        // the total number of entries, and the order follows the data map's iteration.
        final Map<ResourceKey<Path<?>>, List<PathInteraction.Entry>> dataMap = CoreRegistries.PATH_REGISTRY
            .get(access)
            .getDataMap(ConfigurationDataMaps.PATH_INTERACTIONS);

        for (final var entry : dataMap.entrySet()) {
            for (final PathInteraction.Entry e : entry.getValue()) {
                if (e.source().equals(source)) {
                    // The target is the registry key of the path whose entry list holds this
                    // entry.
                    result.add(e.resolve(entry.getKey().identifier()));
                }
            }
        }

        return result;
    }

    /**
     * Returns interactions of a specific type originating from a given source path.
     */
    public static List<PathInteraction> getInteractionsFrom(
        RegistryAccess access,
        Identifier source,
        PathInteractionType type
    ) {
        List<PathInteraction> result = new ArrayList<>();

        for (final PathInteraction i : getInteractionsFrom(access, source)) {
            if (i.type() == type) {result.add(i);}
        }

        return result;
    }

    /**
     * Returns the interaction from {@code source} to {@code target}, or {@code null}
     * if no interaction exists between them.
     */
    public static @Nullable PathInteraction getInteraction(
        RegistryAccess access,
        Identifier source,
        Identifier target
    ) {
        // Returns the first entry from the source in declared order. Later entries from the same
        // source, which may have other types, are ignored.
        for (PathInteraction i : getInteractions(access, target)) {
            if (i.source().equals(source)) {return i;}
        }

        return null;
    }

    /**
     * Returns {@code true} if an interaction exists from {@code source} to {@code target}.
     */
    public static boolean hasInteraction(RegistryAccess access, Identifier source, Identifier target) {
        // This check ignores the interaction type.
        return getInteraction(access, source, target) != null;
    }

    /**
     * Returns {@code true} if an interaction of the specified type exists from
     * {@code source} to {@code target}.
     */
    public static boolean hasInteraction(
        RegistryAccess access,
        Identifier source,
        Identifier target,
        PathInteractionType type
    ) {
        // Filters by type first, so it still finds a match when getInteraction would return an
        // earlier entry of another type.
        for (final PathInteraction i : getInteractions(access, target, type)) {
            if (i.source().equals(source)) {return true;}
        }
        return false;
    }
}
