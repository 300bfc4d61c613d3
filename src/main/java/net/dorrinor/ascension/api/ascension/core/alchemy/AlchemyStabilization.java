/*
 * Runs a timed stabilization minigame for an alchemy block. Settings, decoded from data, fix how
 * many targets appear and the tick at which each should be hit. targetPosition picks one of five
 * fixed points for each target from a seed and a pattern. position places that point in the world
 * beside the block, based on the block's horizontal facing. points scores an attempt by comparing
 * its tick to the target's scheduled hit tick.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class AlchemyStabilization {
    public static final int PHASE_TICKS = 80;
    public static final int MAX_TARGETS = 12;
    public static final double INTERACTION_REACH = 3.5D;
    public static final double TARGET_HIT_RADIUS = 0.25D;
    public static final double SERVER_AIM_TOLERANCE = 0.36D;

    /**
     * A permutation of the five point indices that alternates sides. It runs left-high, right-low,
     * centre, left-low, right-high.
     */
    private static final int[] ALTERNATING_ORDER = {0, 4, 1, 3, 2};
    /**
     * Each row is {lateral offset, height} in blocks from the block's origin. Rows are indexed by
     * the values that targetPosition returns.
     */
    private static final double[][] POINTS = {
            {-0.20, 0.64},
            {0.00, 0.70},
            {0.20, 0.64},
            {-0.15, 0.48},
            {0.15, 0.48}
    };

    private AlchemyStabilization() {
    }

    public enum Pattern {
        SWEEP,
        ALTERNATING,
        SHUFFLED;

        /**
         * Names are read case-insensitively and written in lowercase. An unknown name yields an
         * error result rather than an exception.
         */
        public static final Codec<Pattern> CODEC = Codec.STRING.comapFlatMap(value -> {
            try {
                return DataResult.success(Pattern.valueOf(value.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                return DataResult.error(() -> "Unknown stabilization pattern: " + value);
            }
        }, value -> value.name().toLowerCase(Locale.ROOT));
    }

    public record Settings(int targetCount,
                           int prepareTicks,
                           int approachTicks,
                           int intervalTicks,
                           int perfectWindow,
                           int goodWindow,
                           double requiredScore,
                           Pattern pattern) {
        /**
         * With these values the first hit falls at tick 50 and later targets follow every 36
         * ticks. durationTicks comes to 50 + 4*36 + 8 + 12 = 214.
         */
        public static final Settings DEFAULT = new Settings(5, 20, 30, 36, 4, 8, 0.70D, Pattern.SHUFFLED);
        /**
         * A missing field falls back to the DEFAULT value, and the compact constructor then clamps
         * every field.
         */
        public static final Codec<Settings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.optionalFieldOf("target_count", DEFAULT.targetCount()).forGetter(Settings::targetCount),
                Codec.INT.optionalFieldOf("prepare_ticks", DEFAULT.prepareTicks()).forGetter(Settings::prepareTicks),
                Codec.INT.optionalFieldOf("approach_ticks", DEFAULT.approachTicks()).forGetter(Settings::approachTicks),
                Codec.INT.optionalFieldOf("interval_ticks", DEFAULT.intervalTicks()).forGetter(Settings::intervalTicks),
                Codec.INT.optionalFieldOf("perfect_window", DEFAULT.perfectWindow()).forGetter(Settings::perfectWindow),
                Codec.INT.optionalFieldOf("good_window", DEFAULT.goodWindow()).forGetter(Settings::goodWindow),
                Codec.DOUBLE.optionalFieldOf("required_score", DEFAULT.requiredScore()).forGetter(Settings::requiredScore),
                Pattern.CODEC.optionalFieldOf("pattern", Pattern.SHUFFLED).forGetter(Settings::pattern)
        ).apply(instance, Settings::new));

        public Settings {
            targetCount = Mth.clamp(targetCount, 1, MAX_TARGETS);
            prepareTicks = Mth.clamp(prepareTicks, 0, 60);
            approachTicks = Mth.clamp(approachTicks, 12, 50);
            intervalTicks = Mth.clamp(intervalTicks, 12, 60);
            perfectWindow = Mth.clamp(perfectWindow, 1, 8);
            // perfectWindow is used as the lower bound here, so the good window is never narrower
            // than the perfect one.
            goodWindow = Mth.clamp(goodWindow, perfectWindow, 24);
            // NaN or infinite scores fall back to the default 0.70.
            requiredScore = Double.isFinite(requiredScore) ? Mth.clamp(requiredScore, 0.0D, 1.0D) : 0.70D;
            pattern = pattern == null ? Pattern.SHUFFLED : pattern;
        }

        public int hitTick(int index) {
            // With the defaults, index 2 gives 20 + 30 + 2*36 = 122.
            return prepareTicks + approachTicks + index * intervalTicks;
        }

        public int durationTicks() {
            // The run ends 12 ticks after the last target's good window closes.
            return hitTick(targetCount - 1) + goodWindow + 12;
        }
    }

    /**
     * Returns an index into POINTS in the range 0 to 4. SWEEP walks through consecutive points
     * from a seed offset. ALTERNATING follows ALTERNATING_ORDER and repeats every five targets.
     */
    public static int targetPosition(Settings settings, long seed, int index) {
        int offset = (int) Math.floorMod(seed, POINTS.length);
        return switch (settings.pattern()) {
            case SWEEP -> (offset + index) % POINTS.length;
            case ALTERNATING -> (offset + ALTERNATING_ORDER[index % POINTS.length]) % POINTS.length;
            case SHUFFLED -> {
                int start = (int) Math.floorMod(seed ^ (seed >>> 17), POINTS.length);
                // step lies between 1 and 4 and POINTS has a prime length of 5. So any five
                // consecutive targets cover all five points; for example, start 1 and step 2 give
                // 1, 3, 0, 2, 4.
                int step = 1 + (int) Math.floorMod(seed >>> 8, POINTS.length - 1);
                yield (start + index * step) % POINTS.length;
            }
        };
    }

    public static Vec3 position(BlockPos pos, BlockState state, int target) {
        // The block state must carry the FACING property.
        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        double lateral = POINTS[Math.floorMod(target, POINTS.length)][0];
        double vertical = POINTS[Math.floorMod(target, POINTS.length)][1];
        // For a block facing north this gives z + 0.935 and x + 0.5 + lateral. The point therefore
        // sits 0.435 blocks from the centre, on the side opposite the facing. Target 0 lands at
        // (x+0.3, y+0.64, z+0.935).
        double forward = -0.435D;
        return new Vec3(
                pos.getX() + 0.5D - facing.getStepZ() * lateral + facing.getStepX() * forward,
                pos.getY() + vertical,
                pos.getZ() + 0.5D + facing.getStepX() * lateral + facing.getStepZ() * forward
        );
    }

    /**
     * A hit within perfectWindow scores 100 and one within goodWindow scores 75. An early hit that
     * is still inside the approach phase scores 45. For target 0 with the defaults (hit tick 50):
     * tick 47 gives 100, tick 56 gives 75, tick 30 gives 45 and tick 60 gives 0.
     */
    public static int points(Settings settings, int index, int tick) {
        int offset = Math.abs(settings.hitTick(index) - tick);
        if (offset <= settings.perfectWindow()) {
            return 100;
        }
        if (offset <= settings.goodWindow()) {
            return 75;
        }
        // The signed difference makes late attempts negative, so misses after the good window
        // score 0.
        int remaining = settings.hitTick(index) - tick;
        return remaining >= 0 && remaining <= settings.approachTicks() ? 45 : 0;
    }
}
