// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Moves a mob toward a wanted spot in a straight line (no path finding, no collision). */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable private Vec3 target;
    @Nullable private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        // Always true here, while Minecraft returns false when no path can be built.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        target = entity.position();
        speedModifier = speed;
        return true;
    }

    public boolean isDone() { return target == null; }

    public boolean isInProgress() { return target != null; }

    public void stop() { target = null; targetEntity = null; }

    @Nullable public Vec3 getTargetPos() { return target; }

    public void tick() {
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) { stop(); return; }
            target = targetEntity.position();
        }
        if (target == null) return;
        Vec3 pos = mob.position();
        Vec3 delta = target.subtract(pos);
        double dist = delta.horizontalDistance();
        double step = mob.getAttributes().hasAttribute(Attributes.MOVEMENT_SPEED) ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier : 0.1;
        if (dist <= Math.max(step, 0.5)) {
            mob.setPos(target.x, target.y, target.z);
            if (targetEntity == null) stop();
            return;
        }
        double f = step / dist;
        // Moves by setting the position directly, through blocks, while Minecraft steers the mob's
        // move control along a path.
        mob.setPos(pos.x + delta.x * f, pos.y + delta.y * Math.min(1.0, f), pos.z + delta.z * f);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(delta.z, delta.x)) - 90.0));
    }
}
