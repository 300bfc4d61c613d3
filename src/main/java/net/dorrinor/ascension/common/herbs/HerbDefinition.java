/*
 * An immutable description of one herb, plus the random rolls used when placing it in the wild.
 * canWildSurviveOn checks the block it would grow on, canSpawnIgnoringQi rolls wildChance, and
 * chooseWildAgeTier and chooseWildQualityTier pick the new plant's tiers. QiProfile holds the
 * field-qi thresholds as Minimum values checked with meetsMinimum, and the growth-stage limit
 * comes from HerbPlantBlock, not from the record.
 */
package net.dorrinor.ascension.common.herbs;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One herb: the blocks it grows on in the wild, how often a wild site takes it, the field qi it
 * needs, and the age and quality tiers a wild plant can have. Its id is also the id of its plant
 * block and of its item.
 *
 * @param wildChance   the chance a wild site that suits it grows it
 * @param maxAgeTier   the oldest age tier it reaches
 * @param qualityCap   the best quality it reaches
 */
public record HerbDefinition(Identifier id, Set<Block> wildSupport, double wildChance, QiProfile qiProfile,
                             int maxAgeTier, Quality qualityCap) {

    /** Quality tiers, worst first; a tier is the ordinal. */
    public enum Quality { LOW, COMMON, FINE, RARE, PERFECT }

    /** A lower bound on a qi value. */
    public record Minimum(double value) {
        public boolean meetsMinimum(double have) {
            // The check is inclusive: a value equal to the minimum passes, so a minimum of 0
            // accepts any value that is not negative.
            return have >= value;
        }
    }

    /** The field qi capacity it needs, and the affinity it needs for each path (by path id). */
    public record QiProfile(Minimum capacity, Map<Identifier, Minimum> affinities) {
    }

    public boolean canWildSurviveOn(BlockState support) {
        // Only the block is compared; its state properties are ignored.
        return wildSupport.contains(support.getBlock());
    }

    /** The site's own roll, before any qi is considered. */
    public boolean canSpawnIgnoringQi(ServerLevel level, BlockPos pos, RandomSource random) {
        // nextDouble falls in [0, 1), so a chance of 0.4 passes 40% of the time and a chance of 0
        // never passes.
        return !level.isOutsideBuildHeight(pos) && random.nextDouble() < wildChance;
    }

    /** Younger is likelier: the lower of two rolls. */
    public int chooseWildAgeTier(RandomSource random) {
        // Each roll is uniform over 0..maxAgeTier; with a maxAgeTier of 2 the lower roll is 0 with
        // chance 5/9, 1 with 3/9 and 2 with 1/9.
        return Math.min(random.nextInt(maxAgeTier + 1), random.nextInt(maxAgeTier + 1));
    }

    /** Starts at the second tier; each further tier is reached with a chance of one in three. */
    public int chooseWildQualityTier(RandomSource random) {
        // With a cap of RARE (ordinal 3), the result is COMMON 2/3 of the time, FINE 2/9 and RARE
        // 1/9, and the loop stops at the cap.
        int tier = Quality.COMMON.ordinal();
        while (tier < qualityCap.ordinal() && random.nextInt(3) == 0) tier++;
        // The min covers a cap of LOW, where the starting tier of 1 is already above the cap.
        return Math.min(tier, qualityCap.ordinal());
    }

    public int maxGrowthStage() {
        return HerbPlantBlock.MAX_STAGE;
    }
}
