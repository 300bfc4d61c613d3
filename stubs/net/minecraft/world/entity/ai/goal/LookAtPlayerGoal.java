// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.jetbrains.annotations.Nullable;

/** Now and then looks at the nearest entity of a class within range, for a short while. */
public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected final float probability;
    @Nullable protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) { this(mob, lookAtType, lookDistance, 0.02F); }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override public boolean canUse() {
        if (mob.getRandom().nextFloat() >= probability) return false;
        // Unlike the game's goal, which picks the nearest candidate through its targeting
        // conditions, this stub only skips the mob itself and dead entities.
        if (mob.getTarget() != null) lookAt = mob.getTarget();
        else lookAt = mob.level().getEntitiesOfClass(lookAtType, mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance),
                e -> e != mob && e.isAlive()).stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return lookAt != null;
    }

    @Override public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    /**
     * The game's goal passes this count through adjustedTickDelay, but this stub keeps the raw 40
     * to 79 ticks.
     */
    @Override public void start() { lookTime = 40 + mob.getRandom().nextInt(40); }

    @Override public void stop() { lookAt = null; }

    @Override public void tick() {
        if (lookAt != null && lookAt.isAlive()) mob.getLookControl().setLookAt(lookAt.getX(), lookAt.getEyeY(), lookAt.getZ());
        lookTime--;
    }
}
