/*
 * Holds four lists of ids that a source must match and checks them against an OriginSource. isMet
 * and failureMessage both run the same ordered scan in unmetKind, which stops at the first unmet
 * kind, so failureMessage names only that one kind. Lists are turned into immutable copies on
 * construction, and IDS lets datapacks write each list as either one id or an array. The name
 * helpers resolve ids through CoreRegistries and fall back to a logged, title-cased form of the id
 * when no entry is registered.
 */
package net.dorrinor.ascension.impl.core.connection;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.path.Path;
import net.dorrinor.ascension.api.ascension.core.physique.Physique;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * Connection requirement: for each non-empty list of physiques, techniques, bloodlines and
 * paths, the source must already hold at least one of the listed entries.
 */
public record ConnectionRequirements(
        List<Identifier> physiques, List<Identifier> techniques,
        List<Identifier> bloodlines, List<Identifier> paths) {
    public static final ConnectionRequirements EMPTY =
            new ConnectionRequirements(List.of(), List.of(), List.of(), List.of());

    /**
     * Decodes an array of ids first and, if that fails, a single id wrapped by List::of; encoding
     * always writes the list form. For example "a:b" and ["a:b"] decode to the same list.
     */
    public static final Codec<List<Identifier>> IDS = Codec.withAlternative(Identifier.CODEC.listOf(), Identifier.CODEC, List::of);

    /**
     * Null lists become empty and others are copied with List.copyOf, which makes them
     * unmodifiable and rejects null elements with a NullPointerException.
     */
    public ConnectionRequirements {
        physiques = physiques == null ? List.of() : List.copyOf(physiques);
        techniques = techniques == null ? List.of() : List.copyOf(techniques);
        bloodlines = bloodlines == null ? List.of() : List.copyOf(bloodlines);
        paths = paths == null ? List.of() : List.copyOf(paths);
    }

    public boolean isEmpty() {
        return physiques.isEmpty() && techniques.isEmpty() && bloodlines.isEmpty() && paths.isEmpty();
    }

    /**
     * Wraps a codec so that decoding fails for a connected definition whose connection
     * requirements are all empty. Encoding is left unchanged.
     */
    public static <T extends Connected> MapCodec<T> requireAtLeastOne(MapCodec<T> wrapped) {
        // In flatXmap the first function runs after decoding, so an entry with four empty lists
        // fails to load; the second runs on encode and passes the value through.
        return wrapped.flatXmap(
                definition -> definition.connections().isEmpty()
                        ? DataResult.error(() -> "A connected definition needs at least one connection requirement")
                        : DataResult.success(definition),
                DataResult::success
        );
    }

    /** Whether {@code source} holds at least one entry of each non-empty list. Empty requirement is always met. */
    public boolean isMet(OriginSource source) {
        return unmetKind(source) == null;
    }

    /**
     * Builds a translated message for the first kind of connection the player is missing, or
     * {@code null} if the whole requirement is met. Names several alternatives, if any, as "A / B",
     * and resolves each to its registered display name.
     */
    public @Nullable Component failureMessage(OriginSource source, RegistryAccess access) {
        Kind kind = unmetKind(source);
        if (kind == null) return null;

        return switch (kind) {
            case PHYSIQUE -> Component.translatable("ascension.connection.requires.physique",
                    names(physiques, id -> physiqueName(id, access)));
            case TECHNIQUE -> Component.translatable("ascension.connection.requires.technique",
                    names(techniques, id -> techniqueName(id, access)));
            case BLOODLINE -> Component.translatable("ascension.connection.requires.bloodline",
                    names(bloodlines, id -> bloodlineName(id, access)));
            case PATH -> Component.translatable("ascension.connection.requires.path",
                    names(paths, id -> pathName(id, access)));
        };
    }

    private @Nullable Kind unmetKind(OriginSource source) {
        // With no source nothing can be held, so any non-empty requirement fails and is reported
        // as PHYSIQUE, whichever list is actually set.
        if (source == null) return isEmpty() ? null : Kind.PHYSIQUE;

        // Checks run in the order physique, technique, bloodline, path; for example, a source
        // missing both a technique and a path is reported as TECHNIQUE.
        if (!physiques.isEmpty()) {
            Identifier currentPhysique = AscensionOriginSourceHelper.getPhysiqueId(source);
            if (currentPhysique == null || !physiques.contains(currentPhysique)) return Kind.PHYSIQUE;
        }

        if (!techniques.isEmpty() && techniques.stream().noneMatch(id -> AscensionOriginSourceHelper.hasTechnique(source, id))) return Kind.TECHNIQUE;

        if (!bloodlines.isEmpty()) {
            // Reads the held bloodlines once into an immutable list, which each required id is
            // then checked against with contains.
            List<Identifier> currentBloodlines = List.copyOf(AscensionOriginSourceHelper.getBloodlines(source));
            if (bloodlines.stream().noneMatch(currentBloodlines::contains)) return Kind.BLOODLINE;
        }

        if (!paths.isEmpty() && paths.stream().noneMatch(id -> AscensionOriginSourceHelper.hasPath(source, id))) return Kind.PATH;

        return null;
    }

    private enum Kind { PHYSIQUE, TECHNIQUE, BLOODLINE, PATH }

    /** Joins each id's resolved display name, separated by " / ", for readable alternatives. */
    private static Component names(List<Identifier> ids, Function<Identifier, Component> namer) {
        MutableComponent joined = Component.empty();

        for (int i = 0; i < ids.size(); i++) {
            // The separator goes before every entry but the first, so three ids give "A / B / C"
            // and a single id gets no separator.
            if (i > 0) joined.append(" / ");
            joined.append(namer.apply(ids.get(i)));
        }

        return joined;
    }

    public static Component physiqueName(Identifier id, RegistryAccess access) {
        Physique<?> physique = CoreRegistries.safeAccess(CoreRegistries.PHYSIQUE_REGISTRY, id, access);
        // An id missing from the registry falls back to unknown, which logs a warning each time
        // the name is built.
        return physique == null ? unknown(id, "physique") : physique.getName(null);
    }

    public static Component techniqueName(Identifier id, RegistryAccess access) {
        Technique<?> technique = CoreRegistries.safeAccess(CoreRegistries.TECHNIQUE_REGISTRY, id, access);
        return technique == null ? unknown(id, "technique") : technique.getName(null);
    }

    public static Component pathName(Identifier id, RegistryAccess access) {
        Path<?> path = CoreRegistries.safeAccess(CoreRegistries.PATH_REGISTRY, id, access);
        return path == null ? unknown(id, "path") : path.getName(null);
    }

    public static Component bloodlineName(Identifier id, RegistryAccess access) {
        Bloodline<?> bloodline = CoreRegistries.safeAccess(CoreRegistries.BLOODLINE_REGISTRY, id, access);
        return bloodline == null ? unknown(id, "bloodline") : bloodline.getName(null);
    }

    /** Logs the unregistered id and turns its last path segment into a title-cased fallback name. */
    private static Component unknown(Identifier id, String kind) {
        AscensionCraft.LOGGER.warn(
                "[Connection] {} connection {} is not registered, check the id in the datapack", kind, id
        );

        // Only the last path segment is kept; with no slash, lastIndexOf gives -1 and substring(0)
        // keeps the whole path. For example, ascension:beasts/iron_bone becomes iron_bone and then
        // "Iron Bone".
        String path = id.getPath();
        path = path.substring(path.lastIndexOf('/') + 1);

        StringBuilder readable = new StringBuilder();

        for (String word : path.split("_")) {
            // Blank pieces from doubled, leading or trailing underscores are skipped, so only real
            // words get a space and a capital first letter; the rest of each word keeps its case.
            if (word.isBlank()) continue;
            if (!readable.isEmpty()) readable.append(' ');
            readable.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }

        return Component.literal(readable.toString());
    }
}
