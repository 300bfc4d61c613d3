package net.dorrinor.ascension.impl.core.innerworld;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.herbs.HerbDefinition;

/**
 * Places an inner-world herb as the block registered under the herb's id, with its
 * {@code stage}, {@code age} or {@code growth_stage} property set to the requested growth.
 *
 * <p>The herb's age tier and quality tier are not applied yet; a one-time warning is
 * logged about that.
 */
final class InnerWorldHerbPlacer {

    /**
     * Static one-shot flags, shared by all herbs and levels until restart.
     */
    private static boolean warnedMissing;
    private static boolean warnedData;

    private InnerWorldHerbPlacer() {}

    /**
     * Place the herb's block and set its growth properties to {@code growthStage}, clamped
     * to each property's range. Age and quality tiers are only logged.
     * False when no block is registered under the herb's id.
     */
    static boolean place(ServerLevel level, BlockPos pos, HerbDefinition herb,
                         int ageTier, int qualityTier, int growthStage) {
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(herb.id());
        if (block.isEmpty()) {
            // Only the first missing herb is logged; later missing ids return false with no
            // message.
            if (!warnedMissing) {
                warnedMissing = true;
                AscensionCraft.LOGGER.warn("Inner World herbs: no block is registered as {} "
                        + "(InnerWorldHerbPlacer), so it cannot be placed.", herb.id());
            }
            return false;
        }
        BlockState placed = block.get().defaultBlockState();
        for (Property<?> property : placed.getProperties()) {
            String name = property.getName();
            // Only integer properties with one of these three names get the growth stage; all
            // others keep their default.
            if (property instanceof IntegerProperty ip
                    && (name.equals("stage") || name.equals("age") || name.equals("growth_stage"))) {
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
                // Range comes from the property's own values: growthStage 9 on age 0 to 7 gives 7,
                // and -1 gives 0.
                for (int v : ip.getPossibleValues()) { min = Math.min(min, v); max = Math.max(max, v); }
                placed = placed.setValue(ip, Math.max(min, Math.min(max, growthStage)));
            }
        }
        // Flag 2 sends the change to clients without neighbour block updates.
        level.setBlock(pos, placed, 2);

        // Logged once, after the first successful placement only.
        if (!warnedData) {
            warnedData = true;
            AscensionCraft.LOGGER.warn("Inner World herbs are being placed by registry id only: "
                    + "age tier and quality tier are NOT applied until InnerWorldHerbPlacer is "
                    + "wired to your herb data (age {}, quality {} were decided for {}).",
                    ageTier, qualityTier, herb.id());
        }
        return true;
    }
}
