/*
 * Runs server-side upkeep each tick for every living entity's origin source. It ticks the source's
 * enabled toggleable skills and disables any whose tick fails. Every 100 ticks it also raises
 * passive-skill training through milestones whose requirements are already met. Per-source state
 * sits in a weak map, and its cached skill-id lists are rebuilt every 600 ticks or on the next
 * tick after a skill is added or removed. Entities can share a source, so the last handled game
 * time is recorded and each source is processed at most once per tick.
 */
package net.dorrinor.ascension.skill_passives;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.dorrinor.ascension.api.ascension.capabilities.AscensionEntityDataProvider;
import net.dorrinor.ascension.api.ascension.capabilities.CoreCapabilities;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.SkillProgressionData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillProgressionService;
import net.dorrinor.ascension.api.ascension.core.skill.toggleable.ToggleableSkills;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.event.skill.SkillEvent;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;

@EventBusSubscriber(modid = "ascension")
public final class ToggleableSkillTicker {
    /**
     * 600 game ticks between rebuilds of the cached id lists, which is 30 seconds at 20 ticks per
     * second.
     */
    private static final long REFRESH_INTERVAL = 30L * 20L;
    /**
     * 100 game ticks between milestone scans.
     */
    private static final long MILESTONE_INTERVAL = 5L * 20L;
    /**
     * Entries go away once a source is no longer strongly referenced elsewhere, so nothing needs
     * explicit removal.
     */
    private static final Map<OriginSource, SourceState> SOURCES = new WeakHashMap<>();

    private ToggleableSkillTicker() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide()) return;

        AscensionEntityDataProvider holder = entity.getCapability(CoreCapabilities.ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY);
        if (holder == null || holder.getData() == null) return;

        OriginSource source = holder.getData().getSource();
        if (source == null) return;

        long time = entity.level().getGameTime();
        // A second entity sharing this source in the same game tick returns here, so skills are
        // never ticked twice per tick.
        SourceState state = SOURCES.computeIfAbsent(source, ignored -> new SourceState());
        if (state.lastTick == time) return;
        state.lastTick = time;
        // The time < lastRefresh test forces a rebuild if game time moves backwards. Fresh or
        // invalidated state has nextRefresh = Long.MIN_VALUE, so it always refreshes.
        if (time >= state.nextRefresh || time < state.lastRefresh) refresh(source, state, time);

        // Works on a snapshot, so the loop is unaffected if the cached list changes meanwhile.
        for (Identifier skillId : List.copyOf(state.toggleableIds)) {
            SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
            // Ids of skills removed since the last rebuild resolve to null and are skipped until
            // the next refresh drops them.
            if (instance == null || !ToggleableSkills.isEnabled(instance)) continue;
            // Disabling is tried only when the tick reports failure. The skill is marked dirty
            // only if disable reports a change.
            if (!ToggleableSkills.tick(entity, source, instance) && ToggleableSkills.disable(source, instance, List.of(entity))) {
                AscensionOriginSourceHelper.markSkillDirty(source, skillId);
            }
        }

        // Uses the same backward-time guard as the refresh check.
        if (time >= state.nextMilestoneCheck || time < state.lastMilestoneCheck) {
            state.lastMilestoneCheck = time;
            state.nextMilestoneCheck = time + MILESTONE_INTERVAL;
            for (Identifier skillId : List.copyOf(state.milestoneIds)) {
                checkMilestones(source, skillId);
            }
        }
    }

    @SubscribeEvent
    public static void onSkillAdded(SkillEvent.Added.Post event) {
        invalidate(event.getSource());
    }

    @SubscribeEvent
    public static void onSkillRemoved(SkillEvent.Removed.Post event) {
        invalidate(event.getSource());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SOURCES.clear();
    }

    /**
     * Does nothing if the source has no state yet, because new state refreshes on its first tick
     * anyway.
     */
    private static void invalidate(OriginSource source) {
        SourceState state = SOURCES.get(source);
        if (state != null) state.nextRefresh = Long.MIN_VALUE;
    }

    private static void refresh(OriginSource source, SourceState state, long time) {
        state.toggleableIds.clear();
        state.milestoneIds.clear();
        // A skill can land in both lists: one if it is toggleable, the other if it is a passive
        // skill with at least one milestone.
        for (SkillInstance<?> instance : List.copyOf(AscensionOriginSourceHelper.getSkillInstances(source))) {
            if (ToggleableSkills.isToggleable(instance)) state.toggleableIds.add(instance.getSkillId());
            if (instance.getSkill() instanceof PassiveSkill skill && !skill.training().milestones().isEmpty()) {
                state.milestoneIds.add(instance.getSkillId());
            }
        }
        state.lastRefresh = time;
        state.nextRefresh = time + REFRESH_INTERVAL;
    }

    /**
     * Skips ids that no longer resolve, and also skills that are not passive or whose data is not
     * passive data.
     */
    private static void checkMilestones(OriginSource source, Identifier skillId) {
        SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
        if (instance == null
                || !(instance.getSkill() instanceof PassiveSkill skill)
                || !(instance.getData() instanceof PassiveSkill.Data data)) return;

        SkillProgressionData progression = data.getSkillProgression();
        int current = progression.getTrainedProgression();
        int cap = progression.getAccessibleCap(skill.getDefaultProgressionCap(), skill.getMaximumProgression());
        int candidate = current;
        // Advance through consecutive milestones whose requirements are already met
        while (candidate < cap) {
            // Copied to a final local so the filter lambda can capture it.
            final int next = candidate + 1;
            var milestone = skill.training().milestones().stream()
                    .filter(it -> it.level() == next)
                    .findFirst()
                    .orElse(null);
            // Stops at the first level that has no milestone, has a milestone with no
            // requirements, or fails its requirements. For example, with trained 2, cap 5 and
            // milestones at 3 and 4 met, the loop stops at 4 if 5 fails.
            if (milestone == null || milestone.requirements().requirements().isEmpty() || !milestone.requirements().test(source)) break;
            candidate = next;
        }
        // Writes only on an actual change.
        if (candidate != current) SkillProgressionService.setTrainedProgression(source, skillId, candidate);
    }

    /**
     * All times start at Long.MIN_VALUE, so the first tick triggers both a refresh and a milestone
     * scan.
     */
    private static final class SourceState {
        private long lastTick = Long.MIN_VALUE;
        private long lastRefresh = Long.MIN_VALUE;
        private long nextRefresh = Long.MIN_VALUE;
        private long lastMilestoneCheck = Long.MIN_VALUE;
        private long nextMilestoneCheck = Long.MIN_VALUE;
        private final List<Identifier> toggleableIds = new ArrayList<>();
        private final List<Identifier> milestoneIds = new ArrayList<>();
    }
}
