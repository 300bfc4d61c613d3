/*
 * Describes the animation used for a cast: a main animation id, a seatedFrom float, optional end
 * animations for the standing and seated paths, and a seated-only flag. CODEC accepts either a
 * bare identifier or a full object. When encoding, it writes the bare id whenever all other fields
 * hold their defaults, so decoding that output gives back an equal record.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NullMarked;

@NullMarked
public record CastAnimation(
    Identifier id,
    float seatedFrom,
    Optional<Identifier> end,
    Optional<Identifier> seatedEnd,
    boolean seatedOnly
) {
    /**
     * Full object form. seated_from must lie between 0 and 3600 and defaults to 0, seated_only
     * defaults to false, and end and seated_end may be left out.
     */
    private static final Codec<CastAnimation> FULL_CODEC = RecordCodecBuilder.create(inst ->
        inst.group(
            Identifier.CODEC.fieldOf("id").forGetter(CastAnimation::id),
            Codec.floatRange(0f, 3600f).optionalFieldOf("seated_from", 0f).forGetter(CastAnimation::seatedFrom),
            Identifier.CODEC.optionalFieldOf("end").forGetter(CastAnimation::end),
            Identifier.CODEC.optionalFieldOf("seated_end").forGetter(CastAnimation::seatedEnd),
            Codec.BOOL.optionalFieldOf("seated_only", false).forGetter(CastAnimation::seatedOnly)
        ).apply(inst, CastAnimation::new));

    /** A bare id represents an animation with default settings and no transitions. */
    public static final Codec<CastAnimation> CODEC = Codec.either(Identifier.CODEC, FULL_CODEC)
        .xmap(
            either -> either.map(
                id -> new CastAnimation(id, 0f, Optional.empty(), Optional.empty(), false),
                anim -> anim),
            anim -> anim.seatedFrom() == 0f && anim.end().isEmpty() && anim.seatedEnd().isEmpty() && !anim.seatedOnly()
                ? Either.left(anim.id())
                : Either.right(anim));

    /** Optional end animation for the seated or non-seated path. */
    public Optional<Identifier> endFor(boolean isSeated) {
        // No fallback between paths: endFor(true) returns seatedEnd even when it is empty and end
        // is present.
        return isSeated ? seatedEnd : end;
    }
}
