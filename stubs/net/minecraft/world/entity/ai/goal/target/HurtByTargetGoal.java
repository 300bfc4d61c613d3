// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal (the game can't be had here): a mob targets whoever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Takes the living entity that last hurt the mob as its target, once per hurt; keeps it while it lives. */
public class HurtByTargetGoal extends Goal {
    /**
     * Minecraft's version also alerts nearby mobs of the same kind and checks that the attacker
     * may be targeted; this one does neither.
     */
    protected final PathfinderMob mob;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && mob.getLastHurtByMobTimestamp() != timestamp && attacker.isAlive() && !attacker.isSpectator();
    }

    /**
     * Keeps the target at any distance and out of sight, while Minecraft's target goals drop it
     * beyond follow range.
     */
    @Override public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && !target.isSpectator();
    }

    @Override public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        timestamp = mob.getLastHurtByMobTimestamp();
    }

    @Override public void stop() {
        mob.setTarget(null);
    }
}
