/*
 * Tracks how medicinal pills lose potency over game time without ticking each stack: a stack
 * stores a State holding the age reached at a checkpoint, the game time of that checkpoint and a
 * preservation rate, and effectiveAge extends that age linearly to any later time. Vitality,
 * expiry and remaining ticks are all derived from that age on demand. Callers take timestamps from
 * now(), add a state with initialize, and call transition whenever storage changes so that aging
 * under the old rate is folded in before the new rate applies.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.Config;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;

public final class MedicinalDecay {
    /**
     * Vitality at or below this fraction counts as expired; on the exp(-r²) curve that is reached
     * at an age of lifetime × sqrt(-ln 0.01), about 2.146 lifetimes.
     */
    public static final double EXPIRE_AT = 0.01D;
    /**
     * A preservation rate multiplies elapsed ticks, so 1.0 ages a pill at full configured speed.
     */
    public static final double OPEN_AIR_RATE = 1.0D;

    private MedicinalDecay() {
    }

    /**
     * ageTicks is the age already accrued as of game time checkedAt, and preservationRate scales
     * only the ticks after that checkpoint.
     */
    public record State(double ageTicks, long checkedAt, double preservationRate) {
        public static final Codec<State> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.fieldOf("age_ticks").forGetter(State::ageTicks),
                Codec.LONG.fieldOf("checked_at").forGetter(State::checkedAt),
                Codec.DOUBLE.fieldOf("preservation_rate").forGetter(State::preservationRate)
        ).apply(instance, State::new));

        /**
         * Sanitises both decoded and computed states. A non-finite age becomes 0 and a finite one
         * is kept within 0 to 1e15. A negative checkpoint becomes 0. A non-finite rate becomes
         * 1.0, and any other rate is kept within 0 to 100, where 0 freezes aging.
         */
        public State {
            ageTicks = Double.isFinite(ageTicks) ? Mth.clamp(ageTicks, 0.0D, 1.0E15D) : 0.0D;
            checkedAt = Math.max(0L, checkedAt);
            preservationRate = Double.isFinite(preservationRate) ? Mth.clamp(preservationRate, 0.0D, 100.0D) : 1.0D;
        }
    }

    public static long now(Level level) {
        // On the server the overworld clock is used, so pills in every dimension age against one
        // shared time. Other levels fall back to their own game time.
        return level instanceof ServerLevel server ? server.getServer().overworld().getGameTime() : level.getGameTime();
    }

    public static double agingSpeed() {
        return Config.ALCHEMY_SERVER.DECAY_SPEED.get();
    }

    public static double jadeRate() {
        return Config.ALCHEMY_SERVER.JADE_BOTTLE_RATE.get();
    }

    /**
     * Lifetime in ticks is the configured base days × 24000 × a stability factor clamped to
     * 0.15–3.0. For example, purity 0.5, instability 1 and toxicity 0 give 0.35 + 0.8 - 0.2 =
     * 0.95, so 10 base days yield 228000 ticks. The floor of 1 keeps the divisions in vitality and
     * ticksUntilExpiry away from zero.
     */
    public static double lifetime(MedicinalProfile profile) {
        AlchemySubstance substance = profile.composition().substance();
        double stability = Mth.clamp(
                0.35D + substance.purity() * 1.6D - substance.instability() * 0.20D
                        - profile.composition().toxicity() * 0.12D,
                0.15D,
                3.0D
        );
        return Math.max(1.0D, Config.ALCHEMY_SERVER.BASE_LIFESPAN_DAYS.get() * 24_000.0D * stability);
    }

    public static State fresh(long now) {
        return new State(0.0D, now, 1.0D);
    }

    public static double effectiveAge(State state, long now) {
        // Elapsed time is clamped to zero or more, so a clock earlier than the checkpoint never
        // lowers the age. Added age is elapsed × rate × global decay speed, capped at the same
        // 1e15 as State.
        double elapsed = Math.max(0L, now - state.checkedAt());
        return Math.min(1.0E15D, state.ageTicks() + elapsed * state.preservationRate() * agingSpeed());
    }

    // Potency falls off as a Gaussian of age relative to the pill's lifetime.
    public static double vitality(MedicinalProfile profile, State state, long now) {
        double ratio = effectiveAge(state, now) / lifetime(profile);
        // Ratios above 64 return 0 without calling exp, whose result there would already be 0. For
        // example, ratio 1 gives e^-1 ≈ 0.368.
        return ratio > 64.0D ? 0.0D : Math.exp(-ratio * ratio);
    }

    public static double vitality(ItemStack stack, long now) {
        var profile = stack.get(AscensionComponents.MEDICINAL_PILL.get());
        if (profile == null) {
            // Stacks without a pill profile report full vitality.
            return 1.0D;
        }
        var state = stack.get(AscensionComponents.MEDICINAL_DECAY.get());
        // A pill with no decay state is treated as made just now, so it reads as fully potent.
        return vitality(profile, state == null ? fresh(now) : state, now);
    }

    public static boolean expired(ItemStack stack, long now) {
        return stack.has(AscensionComponents.MEDICINAL_PILL.get()) && vitality(stack, now) <= EXPIRE_AT;
    }

    /**
     * Adds a fresh state only when none exists, so repeated calls never reset a pill's age.
     */
    public static void initialize(ItemStack stack, long now) {
        if (stack.has(AscensionComponents.MEDICINAL_PILL.get()) && !stack.has(AscensionComponents.MEDICINAL_DECAY.get())) {
            stack.set(AscensionComponents.MEDICINAL_DECAY.get(), fresh(now));
        }
    }

    public static void transition(ItemStack stack, long now, double nextRate) {
        if (!stack.has(AscensionComponents.MEDICINAL_PILL.get())) {
            return;
        }
        var previous = stack.get(AscensionComponents.MEDICINAL_DECAY.get());
        if (previous == null) {
            previous = fresh(now);
        }
        // The new rate is sanitised with the same rule State uses.
        double rate = Double.isFinite(nextRate) ? Mth.clamp(nextRate, 0.0D, 100.0D) : 1.0D;
        // An unchanged rate needs no write, because the existing checkpoint still extrapolates
        // correctly. When the clock is behind the checkpoint, effectiveAge adds nothing and the
        // checkpoint is moved back to now with its age kept.
        if (previous.preservationRate() != rate || now < previous.checkedAt()) {
            // Age accumulated under the previous rate up to now is folded in first, so the new
            // rate applies only from now on.
            stack.set(AscensionComponents.MEDICINAL_DECAY.get(), new State(effectiveAge(previous, now), now, rate));
        }
    }

    /**
     * Replaces any existing state and resets its rate to 1.0.
     */
    public static void setInitialAge(ItemStack stack, long now, double ageTicks) {
        if (!stack.has(AscensionComponents.MEDICINAL_PILL.get())) {
            return;
        }
        stack.set(AscensionComponents.MEDICINAL_DECAY.get(), new State(ageTicks, now, 1.0D));
    }

    public static void setInitialVitality(ItemStack stack, long now, double vitality) {
        var profile = stack.get(AscensionComponents.MEDICINAL_PILL.get());
        if (profile == null) {
            return;
        }
        double retained = Mth.clamp(vitality, 0.0D, 1.0D);
        // Inverts vitality = exp(-(age/lifetime)²), giving age = lifetime × sqrt(-ln v). For
        // example, v = 0.5 gives about 0.833 lifetimes and v = 1 gives 0. Since ln 0 is infinite,
        // v = 0 instead uses 64 lifetimes, the ratio at which vitality reads 0.
        double age = retained == 0.0D ? lifetime(profile) * 64.0D : lifetime(profile) * Math.sqrt(-Math.log(retained));
        setInitialAge(stack, now, age);
    }

    public static long ticksUntilExpiry(MedicinalProfile profile, State state, long now) {
        double rate = state.preservationRate() * agingSpeed();
        // A zero rate means the pill never ages further, so the result is Long.MAX_VALUE.
        if (rate <= 0.0D) {
            return Long.MAX_VALUE;
        }
        double limit = lifetime(profile) * Math.sqrt(-Math.log(EXPIRE_AT));
        // Remaining age up to about 2.146 lifetimes is divided by the per-tick aging, rounded up,
        // and floored at 0 once expired. For example, with lifetime 100000, age 114600 and rate 1,
        // the result is about 100000 ticks.
        return (long) Math.max(0.0D, Math.ceil((limit - effectiveAge(state, now)) / rate));
    }

    /**
     * Only beneficial effects shrink, with potency and duration scaled by the clamped vitality.
     * For example, at vitality 0.5 potency 10 over 600 ticks becomes 5 over 300. Adverse effects
     * keep full strength.
     */
    public static MedicinalProfile diminished(MedicinalProfile profile, double vitality) {
        double safe = Mth.clamp(vitality, 0.0D, 1.0D);
        return new MedicinalProfile(
                profile.composition(),
                profile.effects().stream().map(effect -> effect.adverse()
                        ? effect
                        : new MedicinalProfile.Effect(
                        effect.id(),
                        effect.potency() * safe,
                        (int) Math.round(effect.durationTicks() * safe),
                        false
                )).toList(),
                profile.schemaVersion()
        );
    }

    public static ItemStack toResidue(ItemStack stack) {
        // The residue stack carries only the residue item and the original count.
        return new ItemStack((ItemLike) ModItems.PILL_RESIDUE.get(), stack.getCount());
    }
}
