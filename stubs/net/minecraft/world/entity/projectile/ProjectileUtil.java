// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    /** The nearest entity in the box (other than the shooter) whose bounding box the ray from start to end crosses. */
    @Nullable public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
                                                               double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hitEntity = null;
        Vec3 hitPos = null;
        // No special case for entities sharing the shooter's root vehicle, which Minecraft picks
        // only when nothing else is hit.
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            AABB bounds = entity.getBoundingBox().inflate(entity.getPickRadius());
            if (bounds.contains(start)) {
                if (best >= 0.0) { hitEntity = entity; hitPos = start; best = 0.0; }
                continue;
            }
            Optional<Vec3> clip = bounds.clip(start, end);
            if (clip.isPresent()) {
                double dist = start.distanceToSqr(clip.get());
                if (dist < best || best == 0.0 && hitEntity == null) { hitEntity = entity; hitPos = clip.get(); best = dist; }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitPos);
    }
}
