/*
 * Walks the NPC back home once it strays well beyond its home radius, and keeps walking until it
 * is well inside. The two different thresholds keep the goal from switching on and off at the
 * edge.
 */
package net.dorrinor.ascension.common.entities.npc.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;

public final class NpcReturnHomeGoal extends Goal {
    private final CultivatorNpcEntity npc;
    private int retryTicks;

    public NpcReturnHomeGoal(CultivatorNpcEntity npc) {
        this.npc = npc;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        BlockPos home = this.npc.getHomePos();
        if (home == null || !this.npc.canReturnHome()) return false;
        double limit = this.npc.getHomeRadius() + 6.0;
        // The goal starts beyond the radius plus 6: with a radius of 16, that is past 22 blocks
        // from the bottom centre of the home block.
        return this.npc.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) > limit * limit;
    }

    @Override
    public boolean canContinueToUse() {
        BlockPos home = this.npc.getHomePos();
        if (home == null || !this.npc.canReturnHome()) return false;
        // The goal continues until the NPC is within 65% of the radius, which is 10.4 blocks for a
        // radius of 16.
        double limit = this.npc.getHomeRadius() * 0.65;
        return this.npc.distanceToSqr(home.getX() + 0.5, home.getY(), home.getZ() + 0.5) > limit * limit;
    }

    @Override
    public void start() {
        this.retryTicks = 0;
        this.travelHome();
    }

    @Override
    public void tick() {
        // Issues the path again only after the 40-tick wait and once navigation reports done, so a
        // path that ended early is retried.
        if (--this.retryTicks <= 0 && this.npc.getNavigation().isDone()) this.travelHome();
    }

    private void travelHome() {
        BlockPos home = this.npc.getHomePos();
        if (home == null) return;
        this.npc.getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.95);
        this.retryTicks = 40;
    }

    @Override
    public void stop() {
        this.npc.getNavigation().stop();
    }
}
