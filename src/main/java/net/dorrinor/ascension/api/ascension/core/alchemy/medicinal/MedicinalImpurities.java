/*
 * Tracks a player's impurity level from 0 to 100, stored in an attachment State that holds the
 * amount and the overworld game time it was last settled at. get applies linear decay for the
 * elapsed ticks without writing it back. add and purify start from that decayed amount and store a
 * new State stamped with the current time, so the same span is not decayed twice. efficiency turns
 * the level into a multiplier, and contaminants estimates how much a profile adds.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.dorrinor.ascension.Config;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;

/**
 * Contamination retained by a player. It decays over time and can be removed
 * through purification.
 */
public final class MedicinalImpurities {
    /**
     * MAX is the upper bound for stored impurities; contaminants caps a single dose at a quarter
     * of it (25).
     */
    private static final double MAX = 100.0;
    /**
     * The configured per-day decay is divided by this value to get the decay per tick.
     */
    private static final double TICKS_PER_DAY = 24_000.0;

    private MedicinalImpurities() {}

    public record State(double amount, long checkedAt) {
        public static final Codec<State> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.fieldOf("amount").forGetter(State::amount),
                Codec.LONG.fieldOf("checked_at").forGetter(State::checkedAt)
        ).apply(instance, State::new));

        /**
         * A non-finite amount becomes 0, and the amount is clamped to 0..100. A negative timestamp
         * becomes 0.
         */
        public State {
            amount = Double.isFinite(amount) ? Mth.clamp(amount, 0.0, MAX) : 0.0;
            checkedAt = Math.max(0L, checkedAt);
        }
    }

    public static double get(LivingEntity entity) {
        // Non-players always read 0, and add and purify leave them unchanged.
        if (!(entity instanceof Player)) return 0.0;
        // On a server this uses the overworld clock, so every dimension measures decay on one
        // timeline.
        long now = currentTime(entity.level());
        State state = entity.getData(AscensionAttachments.MEDICINAL_IMPURITIES);
        return reconcile(state, now).amount();
    }

    /**
     * For example, 40 impurities gives 0.6, and 90 gives 0.15 instead of 0.1 because of the floor.
     */
    public static double efficiency(LivingEntity entity) {
        return Math.max(0.15, 1.0 - get(entity) / MAX);
    }

    public static double add(LivingEntity entity, double amount) {
        if (!(entity instanceof Player) || !(entity.level() instanceof ServerLevel level)
                || !Double.isFinite(amount)
                || amount <= 0.0) return get(entity);
        long now = level.getServer().overworld().getGameTime();
        double scale = Config.ALCHEMY_SERVER.IMPURITY_GAIN_MULTIPLIER.get();
        // For example, current 20, amount 10 and a gain multiplier of 1.5 give 35. The result is
        // clamped to 100.
        double next = Mth.clamp(get(entity) + amount * scale, 0.0, MAX);
        entity.setData(AscensionAttachments.MEDICINAL_IMPURITIES, new State(next, now));
        return next;
    }

    /** Removes up to the given amount of impurities and returns the actual reduction. */
    public static double purify(LivingEntity entity, double cleansing) {
        if (!(entity instanceof Player) || !(entity.level() instanceof ServerLevel level)
                || !Double.isFinite(cleansing) || cleansing <= 0.0) return 0.0;
        long now = level.getServer().overworld().getGameTime();
        double current = get(entity);
        // For example, current 12 and cleansing 30 remove 12 and store 0. When nothing is removed,
        // nothing is written, so checkedAt keeps its old value.
        double removed = Math.min(current, cleansing);
        if (removed > 0.0) {
            entity.setData(AscensionAttachments.MEDICINAL_IMPURITIES, new State(current - removed, now));
        }
        return removed;
    }

    public static double contaminants(MedicinalProfile profile, boolean refined) {
        MedicinalComposition composition = profile.composition();
        AlchemySubstance substance = composition.substance();
        // For an unrefined dose with purity 0.5, amplifier 4, instability 0.2 and toxicity 0.1,
        // the result is 0.5·14·2 + 0.5 + 0.4 = 14.9.
        double refinement = 1.0 - Mth.clamp(substance.purity(), 0.0, 1.0);
        double concentration = Math.sqrt(Mth.clamp(substance.amplifier(), 0.25, 16.0));
        double instability = Math.max(0.0, substance.instability());
        double toxicity = Math.max(0.0, composition.toxicity());
        double raw = refinement * (refined ? 6.0 : 14.0) * concentration
                + instability * (refined ? 0.75 : 2.5)
                + toxicity * (refined ? 2.0 : 4.0);
        return Mth.clamp(raw, 0.0, MAX / 4.0);
    }

    private static long currentTime(Level level) {
        // Off the server, the entity's own level time is used.
        return level instanceof ServerLevel server
                ? server.getServer().overworld().getGameTime()
                : level.getGameTime();
    }

    private static State reconcile(State state, long now) {
        long previous = state.checkedAt();
        // Time running backwards restarts the clock without applying decay.
        if (now < previous) return new State(state.amount(), now);
        long elapsed = now - previous;
        // A zero amount returns the state unchanged, without moving checkedAt forward.
        if (elapsed <= 0L || state.amount() == 0.0) return state;
        double decay = Config.ALCHEMY_SERVER.IMPURITY_DECAY_PER_DAY.get();
        if (decay <= 0.0) return new State(state.amount(), now);
        // Decay is linear in ticks. For example, 24 per day over 6000 ticks removes 24·6000/24000
        // = 6.
        double remaining = Math.max(0.0, state.amount() - elapsed * decay / TICKS_PER_DAY);
        return new State(remaining, now);
    }
}
