/*
 * Keeps random strolling inside the NPC's home radius, and falls back to the plain water-avoiding
 * stroll when there is no home or the NPC is a summoned guard.
 */
package net.dorrinor.ascension.common.entities.npc.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.phys.Vec3;
import net.dorrinor.ascension.common.entities.npc.CultivatorNpcEntity;

import org.jetbrains.annotations.Nullable;

public final class NpcHomeWanderGoal extends WaterAvoidingRandomStrollGoal {
    private final CultivatorNpcEntity npc;

    public NpcHomeWanderGoal(CultivatorNpcEntity npc, double speed) {
        super(npc, speed);
        this.npc = npc;
    }

    @Override
    @Nullable
    protected Vec3 getPosition() {
        BlockPos home = this.npc.getHomePos();
        if (home == null || this.npc.isSummonedGuard()) return super.getPosition();
        // Outside the radius, the target is the home block itself, which pulls the NPC back.
        if (this.npc.distanceToSqr(Vec3.atCenterOf(home)) > (double) this.npc.getHomeRadius() * this.npc.getHomeRadius())
            return Vec3.atBottomCenterOf(home);
        // Makes up to eight random picks; returning null when none lands inside the radius means
        // no stroll this time.
        for (int i = 0; i < 8; i++) {
            Vec3 candidate = super.getPosition();
            if (candidate != null && candidate.distanceToSqr(Vec3.atCenterOf(home)) <= (double) this.npc.getHomeRadius() * this.npc.getHomeRadius())
                return candidate;
        }
        return null;
    }
}
