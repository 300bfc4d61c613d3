/*
 * Pairs the NPC with a nearby cultivator NPC for a conversation of set length. canUse accepts a
 * partner that is already set or, after a cooldown, picks a random visible neighbour within the
 * social radius. start opens the encounter, tick holds the NPC still and facing its partner, and
 * stop ends the encounter and draws the next cooldown.
 */
package net.dorrinor.ascension.common.entities.npc.ai;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;
import net.dorrinor.ascension.common.entities.npc.NpcProfile;

public final class NpcSocialGoal extends Goal {
    private final CultivatorNpcEntity npc;
    private int cooldown;
    private int sessionTicks;
    private CultivatorNpcEntity candidate;

    public NpcSocialGoal(CultivatorNpcEntity npc) {
        this.npc = npc;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        this.cooldown = 200 + npc.getRandom().nextInt(401);
    }

    @Override
    public boolean canUse() {
        // A partner that is already set bypasses the cooldown and the search, and start then skips
        // announcing the encounter.
        if (this.npc.getSocialPartner() != null) return true;
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }
        if (!this.npc.canBeginSocialEncounter()) {
            this.cooldown = 80;
            return false;
        }
        NpcProfile.DailyLife routine = this.npc.getDailyLife();
        // The inflated box is only a coarse search; the distance check trims its corners down to a
        // true sphere of the social radius.
        List<CultivatorNpcEntity> neighbors = this.npc.level().getEntitiesOfClass(
                CultivatorNpcEntity.class,
                this.npc.getBoundingBox().inflate(routine.socialRadius()),
                other -> other != this.npc && other.canBeginSocialEncounter()
                        && this.npc.getSensing().hasLineOfSight(other)
                        && this.npc.distanceToSqr(other) <= routine.socialRadius() * routine.socialRadius());
        if (neighbors.isEmpty()) {
            this.cooldown = 120;
            return false;
        }
        this.candidate = neighbors.get(this.npc.getRandom().nextInt(neighbors.size()));
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return this.sessionTicks > 0 && this.npc.canContinueSocialEncounter();
    }

    @Override
    public void start() {
        if (this.npc.getSocialPartner() == null) {
            // If there is no candidate or the encounter is refused, sessionTicks stays 0,
            // canContinueToUse fails at once and stop sets the next cooldown.
            if (this.candidate == null || !this.npc.startSocialEncounter(this.candidate)) {
                this.sessionTicks = 0;
                return;
            }
            this.npc.announceSocialEncounter(this.candidate);
        }
        this.sessionTicks = this.npc.getDailyLife().socialDurationTicks();
        this.npc.getNavigation().stop();
        this.candidate = null;
    }

    @Override
    public void tick() {
        CultivatorNpcEntity partner = this.npc.getSocialPartner();
        // Losing the partner zeroes the session, so the goal ends at the next continue check.
        if (partner == null) {
            this.sessionTicks = 0;
            return;
        }
        this.npc.getNavigation().stop();
        this.npc.getLookControl().setLookAt(partner, 30.0F, 30.0F);
        this.sessionTicks--;
    }

    @Override
    public void stop() {
        this.npc.endSocialEncounter();
        NpcProfile.DailyLife routine = this.npc.getDailyLife();
        int min = routine.socialMinIntervalTicks();
        int max = routine.socialMaxIntervalTicks();
        // The interval spans min to max inclusive, and it is handed with the current day time to
        // the habits, whose result becomes the cooldown.
        int interval = min + this.npc.getRandom().nextInt(Math.max(1, max - min + 1));
        this.cooldown = this.npc.getHabits().socialCooldown(interval, this.npc.level().getDayTime());
        this.sessionTicks = 0;
        this.candidate = null;
    }
}
