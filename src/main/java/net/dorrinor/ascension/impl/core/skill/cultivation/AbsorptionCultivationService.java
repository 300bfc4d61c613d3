/*
 * Drives absorption on the server for each player. Holding an absorbable item in the main hand, or
 * staying near an absorbable block, for the required number of calls either applies an evolution
 * or cultivates the skill's path; on success the item is consumed or the block destroyed. Each
 * call to tick advances both tracks by one, and their progress lives in static maps keyed by
 * player UUID. LAST_TICK records the game time of each call so that ServerEvents can clear a
 * player's state once calls stop; logout and server stop also clear it.
 */
package net.dorrinor.ascension.impl.core.skill.cultivation;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.evolution.EvolutionService;
import net.dorrinor.ascension.util.CultivationUtil;

/** Tracks per-player progress of item and block absorption on the server. */
public final class AbsorptionCultivationService {
    /**
     * A new target block is searched for only on player ticks divisible by 10, and only while none
     * is being tracked.
     */
    private static final int SCAN_INTERVAL = 10;
    /**
     * The item progress overlay is refreshed every 5 absorption ticks.
     */
    private static final int OVERLAY_INTERVAL = 5;
    /**
     * Failure overlays are throttled to player ticks divisible by 40.
     */
    private static final int FAILURE_INTERVAL = 40;
    /**
     * A player's state is dropped once more than 3 game ticks pass without a call to tick.
     */
    private static final int STALE_TICKS = 3;
    private static final Map<UUID, ItemProgress> ITEMS = new HashMap<>();
    private static final Map<UUID, BlockProgress> BLOCKS = new HashMap<>();
    private static final Map<UUID, Long> LAST_TICK = new HashMap<>();

    private AbsorptionCultivationService() {
    }

    public static void tick(ServerPlayer player, Identifier skillId, AbsorptionCultivationSkill action) {
        // Dead, removed or spectating players lose all progress at once.
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()) {
            stop(player);
            return;
        }
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(player);
        // Returning before LAST_TICK is updated leaves any existing progress to be cleared by the
        // staleness check.
        if (source == null) return;
        LAST_TICK.put(player.getUUID(), player.level().getGameTime());
        Entry entry = new Entry(skillId, action);
        tickItem(player, source, entry);
        tickEnvironment(player, source, entry);
    }

    public static void stop(ServerPlayer player) {
        ITEMS.remove(player.getUUID());
        LAST_TICK.remove(player.getUUID());
        clearBlock(player);
    }

    private static void tickItem(ServerPlayer player, OriginSource source, Entry entry) {
        AbsorptionCultivationSkill.ItemAbsorption items = entry.action().items().orElse(null);
        ItemStack held = player.getMainHandItem();
        if (items == null || held.isEmpty()) {
            ITEMS.remove(player.getUUID());
            return;
        }
        // One-slot array used as an out-parameter, so findItemMatch can report why an evolution
        // was refused.
        Component[] failure = new Component[1];
        ItemMatch match = findItemMatch(player, source, entry, items, held, failure);
        if (match == null) {
            ITEMS.remove(player.getUUID());
            if (failure[0] != null && player.tickCount % FAILURE_INTERVAL == 0) {
                player.sendOverlayMessage(failure[0]);
            }
            return;
        }
        ItemProgress progress = ITEMS.get(player.getUUID());
        // Progress restarts from zero whenever the skill or the held item's id changes, so
        // switching items forfeits the time already spent.
        if (progress == null || !progress.skillId.equals(entry.skillId())
                || !progress.itemId.equals(match.itemId())) {
            progress = new ItemProgress(entry.skillId(), match.itemId());
            ITEMS.put(player.getUUID(), progress);
        }
        progress.ticks++;
        if (progress.ticks % OVERLAY_INTERVAL == 0) {
            // Integer percent capped at 100; for example, 10 ticks of a 40-tick requirement shows
            // 25.
            int percent = Math.min(100, progress.ticks * 100 / items.timeNeeded());
            player.sendOverlayMessage(Component.translatable(
                    "ascension.absorption.progress", held.getHoverName(), percent));
        }
        if (progress.ticks < items.timeNeeded()) return;
        // Progress is removed before absorbing, so a failed absorb starts the next attempt from
        // zero. The stack shrinks by one only on success, and never in creative instant-build
        // mode.
        ITEMS.remove(player.getUUID());
        if (absorb(player, source, entry.action(), match.itemId(), match.value(), match.evolution())
                && !player.getAbilities().instabuild) {
            held.shrink(1);
        }
    }

    private static ItemMatch findItemMatch(ServerPlayer player, OriginSource source, Entry entry,
            AbsorptionCultivationSkill.ItemAbsorption items, ItemStack held, Component[] failure) {
        // An empty value means the held item is not absorbable at all.
        OptionalDouble value = items.value(held);
        if (value.isEmpty()) return null;
        Identifier itemId = items.id(held);
        boolean evolution = false;
        // Evolution is checked first; its failure message is kept only when the evolution is not
        // possible.
        if (items.evolutionType()) {
            EvolutionService.AbsorbCheck check = EvolutionService.checkAbsorb(
                    source, itemId, player.level().registryAccess());
            evolution = check.possible();
            if (!evolution && check.failure() != null) failure[0] = check.failure();
        }
        // Without an evolution, the item still matches if the skill cultivates and the path can
        // progress; otherwise nothing is absorbed.
        if (!evolution && (!items.cultivates() || !canCultivate(source, entry.action()))) return null;
        return new ItemMatch(itemId, value.getAsDouble(), evolution);
    }

    private static void tickEnvironment(ServerPlayer player, OriginSource source, Entry entry) {
        AbsorptionCultivationSkill.Environment environment = entry.action().environment().orElse(null);
        if (environment == null) {
            clearBlock(player);
            return;
        }
        ServerLevel level = player.level();
        BlockProgress progress = BLOCKS.get(player.getUUID());
        // A tracked block is rechecked every tick and dropped, with any crack animation cleared,
        // once it is no longer valid.
        if (progress != null && !stillValid(player, progress, entry, environment)) {
            clearBlock(player);
            progress = null;
        }
        if (progress == null) {
            if (player.tickCount % SCAN_INTERVAL != 0) return;
            BlockPos found = findBlock(player, source, entry, environment);
            if (found == null) return;
            progress = new BlockProgress(entry.skillId(), level, found);
            BLOCKS.put(player.getUUID(), progress);
        }

        progress.ticks++;
        if (environment.breakingAnimation()) {
            // Maps progress onto crack stages 0 to 9; for example, 35 of 100 ticks gives stage 3.
            // A packet is sent only when the stage changes.
            int stage = Math.min(9, progress.ticks * 10 / environment.timeNeeded());
            if (stage != progress.stage) {
                progress.stage = stage;
                level.destroyBlockProgress(player.getId(), progress.pos, stage);
            }
        }
        if (progress.ticks < environment.timeNeeded()) return;

        // The state is read again at completion, so the value and the evolution check reflect the
        // block as it is now.
        BlockState state = level.getBlockState(progress.pos);
        BlockPos pos = progress.pos;
        clearBlock(player);
        OptionalDouble value = environment.value(state);
        if (value.isEmpty()) return;
        boolean evolution = environment.evolutionType() && EvolutionService.checkAbsorb(
                source, environment.id(state), level.registryAccess()).possible();
        if (absorb(player, source, entry.action(), environment.id(state), value.getAsDouble(), evolution)) {
            // The block is removed without drops, and only if the absorb succeeded.
            level.destroyBlock(pos, false, player);
        }
    }

    private static boolean stillValid(ServerPlayer player, BlockProgress progress, Entry entry,
            AbsorptionCultivationSkill.Environment environment) {
        // The level is compared by reference, so changing dimension invalidates the target.
        if (!progress.skillId.equals(entry.skillId()) || progress.level != player.level()) return false;
        BlockPos feet = player.blockPosition();
        // The block under the player's feet is never absorbed.
        if (progress.pos.equals(feet.below())) {
            return false;
        }
        // Offsets are taken from the player's current position, so walking away can put the block
        // outside the area and end the absorption.
        if (!environment.covers(progress.pos.getX() - feet.getX(),
                progress.pos.getY() - feet.getY(), progress.pos.getZ() - feet.getZ(), 1)) {
            return false;
        }
        BlockState state = progress.level.getBlockState(progress.pos);
        return !state.isAir() && environment.value(state).isPresent();
    }

    private static BlockPos findBlock(
            ServerPlayer player, OriginSource source, Entry entry,
            AbsorptionCultivationSkill.Environment environment) {
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        int radius = environment.radius();
        boolean canCultivate = canCultivate(source, entry.action());
        Map<Identifier, Boolean> evolutionCache = new HashMap<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // Scans the full cube of side 2 * radius + 1 (125 positions for a radius of 2) and keeps
        // the candidate with the smallest squared distance.
        for (int dx = -radius; dx <= radius; dx++) for (int dy = -radius; dy <= radius; dy++)
            for (int dz = -radius; dz <= radius; dz++) {
                double distance = dx * dx + dy * dy + dz * dz;
                if (dx == 0 && dy == -1 && dz == 0) continue; // block under the player's feet
                // Positions no closer than the current best are skipped before any block lookup.
                // Because the comparison is strict, ties keep the first position found in dx, dy,
                // dz order.
                if (!environment.covers(dx, dy, dz, 0) || distance >= bestDistance) continue;
                cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                BlockState state = level.getBlockState(cursor);
                // Skips air, blocks with no absorption value, unbreakable blocks with negative
                // destroy speed, and any block with a block entity.
                if (state.isAir() || environment.value(state).isEmpty()
                        || state.getDestroySpeed(level, cursor) < 0 || level.getBlockEntity(cursor) != null) {
                    continue;
                }
                // Caches the evolution check per block id for the length of one scan, so repeated
                // blocks of one kind are checked once.
                boolean evolution = environment.evolutionType() && evolutionCache.computeIfAbsent(
                        environment.id(state), id -> EvolutionService.checkAbsorb(
                                source, id, level.registryAccess()).possible());
                if (canCultivate || evolution) {
                    // cursor is reused for each position, so the winner must be copied to an
                    // immutable position.
                    best = cursor.immutable();
                    bestDistance = distance;
                }
            }
        return best;
    }

    /** A successful evolution takes precedence; otherwise the value is cultivated into the path. */
    private static boolean absorb(
            ServerPlayer player, OriginSource source, AbsorptionCultivationSkill action,
            Identifier id, double value, boolean evolution) {
        // If applying the evolution fails, the value is cultivated instead.
        if (evolution && EvolutionService.applyAbsorb(player, source, id, player.level().registryAccess())) {
            return true;
        }
        return cultivate(player, source, action, value);
    }

    private static boolean canCultivate(OriginSource source, AbsorptionCultivationSkill action) {
        var path = AscensionOriginSourceHelper.getPathInstance(source, action.path());
        return path != null && path.canProgress();
    }

    private static boolean cultivate(
            ServerPlayer player, OriginSource source, AbsorptionCultivationSkill action, double amount) {
        var path = AscensionOriginSourceHelper.getPathInstance(source, action.path());
        // A value of zero or below cultivates nothing and counts as a failed absorb.
        if (path == null || !path.canProgress() || amount <= 0) return false;
        CultivationUtil.cultivate(player, source, action.path(), path, action.path(), amount);
        return true;
    }

    private static void clearBlock(ServerPlayer player) {
        BlockProgress progress = BLOCKS.remove(player.getUUID());
        // stage stays -1 unless a crack stage was sent, so only an animation that was shown is
        // reset with -1.
        if (progress != null && progress.stage >= 0) {
            progress.level.destroyBlockProgress(player.getId(), progress.pos, -1);
        }
    }

    @EventBusSubscriber(modid = "ascension")
    public static final class ServerEvents {
        @SubscribeEvent
        public static void onPlayerTick(PlayerTickEvent.Post event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            Long last = LAST_TICK.get(player.getUUID());
            // For example, a last call at game time 100 is stale by time 104. stop also removes
            // the LAST_TICK entry, so the check is not repeated.
            if (last != null && player.level().getGameTime() - last > STALE_TICKS) stop(player);
        }

        @SubscribeEvent
        public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) stop(player);
        }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent event) {
            // The maps are static and so outlive a single server run in the same process; clearing
            // them keeps state from carrying over.
            ITEMS.clear();
            BLOCKS.clear();
            LAST_TICK.clear();
        }
    }

    private record Entry(Identifier skillId, AbsorptionCultivationSkill action) {
    }

    private record ItemMatch(
            Identifier itemId, double value, boolean evolution) {
    }

    /**
     * Item progress for one player; skillId and itemId decide whether the next match continues it.
     */
    private static final class ItemProgress {
        final Identifier skillId;
        final Identifier itemId;
        int ticks;

        ItemProgress(Identifier skillId, Identifier itemId) {
            this.skillId = skillId;
            this.itemId = itemId;
        }
    }

    /**
     * Block progress for one player; stage holds the last crack stage sent, or -1 if none was
     * sent.
     */
    private static final class BlockProgress {
        final Identifier skillId;
        final ServerLevel level;
        final BlockPos pos;
        int ticks;
        int stage = -1;

        BlockProgress(Identifier skillId, ServerLevel level, BlockPos pos) {
            this.skillId = skillId;
            this.level = level;
            this.pos = pos;
        }
    }
}
