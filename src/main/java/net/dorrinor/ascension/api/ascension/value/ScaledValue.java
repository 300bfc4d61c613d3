/*
 * A data-driven number worked out at use time: resolve starts from base and adds each term's
 * variable times its factor, reading variables from the Context. COMPACT_CODEC reads either a bare
 * number or the full object. Its error branch is never reached, because its encoder routes only
 * values without terms to the bare-number side and sends everything else to FULL_CODEC.
 */
package net.dorrinor.ascension.api.ascension.value;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * A number from data: a base plus terms, each term a variable times a factor. In data it is a bare
 * number, or {"base": 2, "terms": [{"variable": "ascension:progress", "factor": 0.5}]}.
 */
public record ScaledValue(double base, List<Term> terms) {

    /**
     * The variable holding the context's progress; any other variable is read from the context's
     * variables and counts as 0 when absent.
     */
    public static final Identifier PROGRESS = AscensionCraft.prefix("progress");

    /**
     * Both fields are optional, so {} reads as the constant 0.
     */
    private static final Codec<ScaledValue> FULL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.optionalFieldOf("base", 0.0).forGetter(ScaledValue::base),
            Term.CODEC.listOf().optionalFieldOf("terms", List.of()).forGetter(ScaledValue::terms)
    ).apply(instance, ScaledValue::new));

    /**
     * A bare number reads as a constant; a constant is written back as a bare number.
     */
    public static final Codec<ScaledValue> COMPACT_CODEC = Codec.either(
            Codec.DOUBLE.flatComapMap(ScaledValue::constant, value -> value.terms().isEmpty()
                    ? DataResult.success(value.base())
                    : DataResult.error(() -> "Not a constant")),
            FULL_CODEC).xmap(either -> either.map(value -> value, value -> value),
                    value -> value.terms().isEmpty() ? Either.left(value) : Either.right(value));

    /**
     * List.copyOf makes terms immutable and throws NullPointerException for a null list or a null
     * term, so a record never holds a mutable or null list.
     */
    public ScaledValue {
        terms = List.copyOf(terms);
    }

    public static ScaledValue constant(double value) {
        return new ScaledValue(value, List.of());
    }

    /**
     * Example: base 2, a progress term with factor 0.5 and a term for an absent variable with
     * factor 3, at progress 4, gives 2 + 4 × 0.5 + 0 × 3 = 4. With no terms the base is returned
     * unchanged.
     */
    public double resolve(Context context) {
        double value = base;
        for (Term term : terms) {
            double variable = PROGRESS.equals(term.variable())
                    ? context.progress()
                    : context.variables().getOrDefault(term.variable(), 0.0);
            value += variable * term.factor();
        }
        return value;
    }

    /**
     * A term with no factor in data uses 1.0, so its variable is added as it is.
     */
    public record Term(Identifier variable, double factor) {
        public static final Codec<Term> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("variable").forGetter(Term::variable),
                Codec.DOUBLE.optionalFieldOf("factor", 1.0).forGetter(Term::factor)
        ).apply(instance, Term::new));
    }

    /**
     * What a value is resolved against: who resolves it for which skill, the progress, and named
     * variables such as the damage of a hit.
     */
    public record Context(@Nullable OriginSource source, @Nullable Identifier skill, LivingEntity caster,
                          @Nullable LivingEntity target, double progress, Map<Identifier, Double> variables) {
        /**
         * A null variables map becomes an empty immutable one, so resolve can call getOrDefault
         * without a null check.
         */
        public Context {
            variables = variables == null ? Map.of() : variables;
        }
    }
}
