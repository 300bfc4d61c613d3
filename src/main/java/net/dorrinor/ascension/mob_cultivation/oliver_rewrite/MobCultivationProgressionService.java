/*
 * Grows a server-side mob's cultivation paths a little at a time, driven by per-entity ticks. tick
 * first drops client levels, dead or unconfigured mobs and off-cadence ticks. It then combines
 * server config rates with the mob's progression rules, the chunk's qi saturation and its rarity
 * pool entry into one base gain. That gain is scaled per path by a foundation or subpath weight
 * and the mob's affinity, capped, applied through progressPath, and the path is marked dirty on
 * the mob's origin source.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.dorrinor.ascension.Config;
import net.dorrinor.ascension.api.ascension.core.CoreDataSources;
import net.dorrinor.ascension.api.ascension.core.path.PathHolder;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkHelper;
import net.dorrinor.ascension.chunks.atmospheric_qi.ChunkQiHandler;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;
import net.dorrinor.ascension.configuration.mobs.MobConfiguration;
import net.dorrinor.ascension.configuration.mobs.MobProgressionRules;
import net.dorrinor.ascension.util.PathInteractionUtil;

/**
 * Mob cultivation progression.
 *
 * <p>Uses the configs found in {@code net.dorrinor.ascension.configuration.mobs} and
 * {@code net.dorrinor.ascension.Config} to configure mob cultivation behaviour.
 *
 * @see MobConfigurationInstance
 * @see MobProgressionRules
 */
public final class MobCultivationProgressionService {

    /**
     * Rarity pool used only to identify which entry the mob was assigned. The rarity definition
     * itself is not interpreted here.
     */
    private static final Identifier RARITY_POOL = Identifier.parse("ascension:rarity");

    private MobCultivationProgressionService() {}

    /**
     * Advances one mob cultivation instance on its configured cadence.
     *
     * @param mob the server-side mob
     */
    public static void tick(Mob mob) {
        Level level = mob.level();
        if (!(level instanceof ServerLevel)) return;
        if (!mob.isAlive()
            || !Config.MOB_CULTIVATION_SERVER.ENABLED.get()
            || !mob.hasData(AscensionAttachments.MOB_CONFIG_HOLDER)) {
            return;
        }

        int interval = Config.MOB_CULTIVATION_SERVER.UPDATE_INTERVAL.get();
        // Adding the entity id spreads mobs across ticks, and floorMod keeps the result
        // non-negative; with interval 20, a mob with id 7 updates when tickCount is 13, 33, 53 and
        // so on. The interval must be positive, since floorMod throws on zero.
        if (Math.floorMod((long) mob.tickCount + mob.getId(), interval) != 0) return;

        double perSecond = Config.MOB_CULTIVATION_SERVER.BASE_PROGRESS_PER_SECOND.get();
        double effectiveness = Config.MOB_CULTIVATION_SERVER.EFFECTIVENESS.get();
        if (perSecond <= 0.0D || effectiveness <= 0.0D) return;

        MobConfiguration configuration = MobSpawnHelper.getConfig(mob);
        if (configuration == null) return;
        MobProgressionRules rules = configuration.progression();
        OriginSource source = MobSpawnHelper.getConfigHolder(mob).getSource();
        if (source == null || !source.isAttachedTo(mob)) return;

        PathHolder holder =
            (PathHolder) source.getDataSource((DataSource) CoreDataSources.PATH_DATA_SOURCE.get());
        if (holder == null || holder.getPaths().isEmpty()) return;

        // getChunkNow returns null instead of loading a chunk, so a mob in a chunk that is not
        // loaded waits for a later update.
        LevelChunk chunk =
            ((ServerLevel) level)
                .getChunkSource()
                .getChunkNow(mob.chunkPosition().x(), mob.chunkPosition().z());
        if (chunk == null) return;

        // Chunks without a qi handler count as half-saturated.
        double density = 0.5D;
        if (chunk.hasData(AscensionAttachments.CHUNK_QI_HANDLER)) {
            ChunkQiHandler qi = ChunkHelper.getQiHandler(chunk);
            long capacity = qi.getCapacity();
            // A zero capacity keeps the 0.5 default and avoids dividing by zero; qi above capacity
            // clamps to 1.
            if (capacity > 0L) density = Math.clamp((double) qi.getQi() / capacity, 0.0D, 1.0D);
        }
        // Density 0.5 is neutral. With sensitivity 1, an empty chunk gives 1 - 0.75 = 0.25 and a
        // full one gives 1.75.
        double qiFactor =
            Math.clamp(
                1.0D + bounded(rules.qiSensitivity(), 0.0D, 4.0D) * (1.50D * density - 0.75D),
                0.10D,
                4.0D);
        // The first selection from the rarity pool wins. With none, the mob counts as normal, and
        // an entry without a multiplier uses 1.
        String rarity = "normal";
        for (MobConfigurationInstance.PoolSelection selected :
            MobSpawnHelper.getConfigHolder(mob).getConfigurationInstance().getSelections()) {
            if (RARITY_POOL.equals(selected.pool())) {
                rarity = selected.entry();
                break;
            }
        }
        double rarityFactor =
            bounded(rules.rarityMultipliers().getOrDefault(rarity, 1.0D), 0.0D, 20.0D);

        // Dividing the interval by 20 ticks per second turns the per-second rate into gain per
        // update; for example, 1.0 per second, interval 40 and all multipliers 1 give 2.0.
        double baseGain =
            perSecond * (interval / 20.0D) * effectiveness
                * bounded(rules.rateMultiplier(), 0.0D, 100.0D)
                * bounded(rules.potentialMultiplier(), 0.0D, 100.0D) * rarityFactor * qiFactor;
        if (!Double.isFinite(baseGain) || baseGain <= 0.0D) return;

        // The loop runs over a copy, so it is unaffected if progressing changes the holder's path
        // list.
        for (PathInstance<?> path : List.copyOf(holder.getPathInstances())) {
            if (!path.canProgress()) continue;
            // A negative maxMajorRealm means no cap; otherwise a path at or above that realm gets
            // no gain.
            if (rules.maxMajorRealm() >= 0
                && path.getCurrentMajorRealm() >= rules.maxMajorRealm()) {
                continue;
            }

            Identifier id = path.getPathId();
            // Paths whose id path starts with foundation/ use foundationWeight; every other path
            // uses subpathWeight.
            boolean foundation = id.getPath().startsWith("foundation/");
            double weight =
                bounded(foundation ? rules.foundationWeight() : rules.subpathWeight(), 0.0D, 100.0D);
            if (weight <= 0.0D) continue;

            double affinity = Math.max(0.0D, PathInteractionUtil.getEffectiveAffinity(mob, id));
            // Negative affinity is floored to zero, so affinity can only raise gain; sensitivity 2
            // with affinity 0.5 gives a factor of 2.
            double affinityFactor =
                Math.clamp(
                    1.0D + bounded(rules.affinitySensitivity(), 0.0D, 4.0D) * affinity, 0.25D, 5.0D);

            double gain =
                Math.min(bounded(rules.maxGainPerUpdate(), 0.0D, 10_000_000.0D), baseGain * weight * affinityFactor);
            if (!Double.isFinite(gain) || gain <= 0.0D) continue;

            path.progressPath(gain, source, mob);
            AscensionOriginSourceHelper.markPathDirty(source, id);
        }
    }

    /**
     * NaN and infinite values map to the minimum, which is 0 at every call here, so a non-finite
     * rule value shrinks a term instead of inflating it.
     */
    private static double bounded(double value, double minimum, double maximum) {
        return Double.isFinite(value) ? Math.clamp(value, minimum, maximum) : minimum;
    }
}
