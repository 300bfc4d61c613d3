package net.dorrinor.ascension.api.ascension.core.path.interaction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Defines interactions from a source path to a target path.
 *
 * <p>Interactions are declared per target path as an array of entries;
 * each entry specifies the source, interaction type, and strength.
 *
 * @param source the identifier of the source path
 * @param target the identifier of the target path
 * @param type the kind of interaction
 * @param value the strength of the interaction
 */
public record PathInteraction(
    Identifier source,
    Identifier target,
    PathInteractionType type,
    double value
) {

    /**
     * Defines a single interaction entry within a target path's interactions array.
     *
     * <p>The source identifier is explicitly declared; the target is inferred from
     * the registry key of the enclosing path.
     */
    public record Entry(
        Identifier source,
        PathInteractionType type,
        double value
    ) {

        /**
         * Every field is required, so an entry that lacks source, type or value fails to decode.
         * TYPE_CODEC belongs to the enclosing record, which is initialised when Entry first reads
         * it.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                Identifier.CODEC.fieldOf("source").forGetter(Entry::source),
                TYPE_CODEC.fieldOf("type").forGetter(Entry::type),
                Codec.DOUBLE.fieldOf("value").forGetter(Entry::value)
            ).apply(i, Entry::new));

        /**
         * Resolves this entry into a full {@link PathInteraction} by supplying the target.
         */
        public PathInteraction resolve(Identifier target) {
            // The target is not stored in an entry; the caller supplies it from the path that
            // holds the entry.
            return new PathInteraction(source, target, type, value);
        }

        /**
         * A list codec for {@link Entry}.
         */
        public static final Codec<List<Entry>> LIST_CODEC = CODEC.listOf();
    }

    /**
     * Names match without regard to case on decode and are written in lower case. For example,
     * "Generative" and "GENERATIVE" both decode to GENERATIVE, which encodes back as "generative".
     */
    private static final Codec<PathInteractionType> TYPE_CODEC = Codec.STRING.comapFlatMap(
        s -> {
            try {
                return DataResult.success(PathInteractionType.valueOf(s.toUpperCase()));
            } catch (IllegalArgumentException e) {
                // An unknown name becomes a DataResult error, so the codec reports it instead of
                // throwing.
                return DataResult.error(() -> "Unknown interaction type: " + s);
            }
        },
        t -> t.name().toLowerCase()
    );
}
