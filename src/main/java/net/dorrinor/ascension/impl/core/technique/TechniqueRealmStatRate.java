/*
 * Holds one stat's per-realm growth rate for SimpleTechnique: flat is added once per minor stage
 * reached and multiplier once per major realm reached, on the given path or, when path is absent,
 * the technique's first cultivation path. Missing amounts default to zero, which disables that
 * part, and the codec rejects infinite or NaN amounts.
 */
package net.dorrinor.ascension.impl.core.technique;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record TechniqueRealmStatRate(
        Optional<Identifier> path,
        double flat,
        double multiplier
) {
    public static final Codec<TechniqueRealmStatRate> CODEC = RecordCodecBuilder.<TechniqueRealmStatRate>create(instance -> instance.group(
            Identifier.CODEC.optionalFieldOf("path").forGetter(TechniqueRealmStatRate::path),
            Codec.DOUBLE.optionalFieldOf("flat", 0.0).forGetter(TechniqueRealmStatRate::flat),
            Codec.DOUBLE.optionalFieldOf("multiplier", 0.0).forGetter(TechniqueRealmStatRate::multiplier)
    ).apply(instance, TechniqueRealmStatRate::new)).validate(rate ->
            Double.isFinite(rate.flat()) && Double.isFinite(rate.multiplier())
                    ? DataResult.success(rate)
                    : DataResult.error(() -> "Technique stat growth must be finite"));

    public TechniqueRealmStatRate {
        // A null path from direct construction becomes empty, keeping the fallback to the first
        // cultivation path.
        path = path == null ? Optional.empty() : path;
    }
}
