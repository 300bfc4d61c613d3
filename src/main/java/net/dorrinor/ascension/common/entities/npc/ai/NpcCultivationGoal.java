/*
 * Runs a timed cultivation session in stages (enter, meditate, optional qi circulation, exit), and
 * writes each stage to the entity as its daily activity. canUse waits out a cooldown, start reads
 * the routine, tick advances the stage when its timer runs out, and stop clears the activity and
 * draws the next cooldown.
 */
package net.dorrinor.ascension.common.entities.npc.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;
import net.dorrinor.ascension.common.entities.npc.NpcDailyActivity;
import net.dorrinor.ascension.common.entities.npc.NpcProfile;

public final class NpcCultivationGoal extends Goal {
    private static final int ENTER_TICKS = 50;
    private static final int EXIT_TICKS = 40;

    private final CultivatorNpcEntity npc;
    private int cooldown;
    private int stageTicks;
    private int meditationTicks;
    private int circulationTicks;
    private boolean performCirculation;
    private boolean completed;

    public NpcCultivationGoal(CultivatorNpcEntity npc) {
        this.npc = npc;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        // The first session waits 160 to 400 canUse calls, since nextInt(241) yields 0 to 240.
        this.cooldown = 160 + npc.getRandom().nextInt(241);
    }

    @Override
    public boolean canUse() {
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }
        if (!this.npc.canBeginDailyCultivation()) {
            // A refused readiness check is tried again after 40 calls instead of on every call.
            this.cooldown = 40;
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.completed && this.npc.isCultivating() && this.npc.canContinueDailyCultivation();
    }

    @Override
    public void start() {
        NpcProfile.CultivationRoutine routine = this.npc.getDailyCultivationRoutine();
        this.meditationTicks = routine.meditationTicks();
        this.circulationTicks = routine.circulationTicks();
        // circulationChance is read as a percentage: a chance of 30 passes for rolls 0 to 29,
        // which is 30 of 100.
        this.performCirculation = this.npc.getRandom().nextInt(100) < routine.circulationChance();
        this.completed = false;
        this.npc.getNavigation().stop();
        this.transition(NpcDailyActivity.CULTIVATION_ENTER, ENTER_TICKS);
    }

    @Override
    public void tick() {
        this.npc.getNavigation().stop();
        // Navigation is stopped every tick so the NPC stays put, and the switch below runs only
        // once the stage timer reaches zero.
        if (--this.stageTicks > 0) return;
        switch (this.npc.getDailyActivity()) {
            case CULTIVATION_ENTER -> this.transition(NpcDailyActivity.MEDITATION, this.meditationTicks);
            case MEDITATION -> {
                if (this.performCirculation)
                    this.transition(NpcDailyActivity.QI_CIRCULATION, this.circulationTicks);
                else
                    this.transition(NpcDailyActivity.CULTIVATION_EXIT, EXIT_TICKS);
            }
            case QI_CIRCULATION -> this.transition(NpcDailyActivity.CULTIVATION_EXIT, EXIT_TICKS);
            // Finishing the exit stage, or finding the activity already cleared, marks the session
            // complete, so canContinueToUse fails and stop runs.
            case CULTIVATION_EXIT, NONE -> this.completed = true;
            default -> {}
        }
    }

    @Override
    public void stop() {
        this.npc.setDailyActivity(NpcDailyActivity.NONE);
        NpcProfile.CultivationRoutine routine = this.npc.getDailyCultivationRoutine();
        // An interrupted session caps its wait, so a routine interval of 1200 to 2400 becomes 200
        // to 400 and the NPC tries again sooner.
        int minInterval = this.completed ? routine.minIntervalTicks() : Math.min(200, routine.minIntervalTicks());
        int maxInterval = this.completed ? routine.maxIntervalTicks() : Math.min(400, routine.maxIntervalTicks());
        // Picks a value from min to max inclusive; if max is below min, the bound falls to 1 and
        // the result is min.
        int interval = minInterval + this.npc.getRandom().nextInt(Math.max(1, maxInterval - minInterval + 1));
        this.cooldown = this.npc.getHabits().cultivationCooldown(interval, this.npc.level().getDayTime());
        this.completed = false;
    }

    private void transition(NpcDailyActivity activity, int ticks) {
        this.npc.setDailyActivity(activity);
        // A duration of zero or less becomes 1, so each stage lasts at least one tick.
        this.stageTicks = Math.max(1, ticks);
    }
}
