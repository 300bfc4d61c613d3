/*
 * Finds the entity a player is looking at by tracing a line from the eyes along the view direction
 * for the given range. It returns the closest non-spectator entity that passes the caller's
 * filter, or null when none is hit.
 */
package net.dorrinor.ascension.common.command;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class CommandInspectionTarget {
    private CommandInspectionTarget() {
    }

    public static EntityHitResult find(Player player, double range, Predicate<Entity> filter) {
        Vec3 start = player.getEyePosition();
        Vec3 direction = player.getViewVector(1.0F).scale(range);
        AABB area = player.getBoundingBox().expandTowards(direction).inflate(1.0D);
        // The last argument is a squared distance limit, so range is squared to match. For
        // example, range 5 becomes 25. The search box is the player's box stretched along the ray
        // and grown by 1 so that entities beside the path are still tested.
        return ProjectileUtil.getEntityHitResult(
                player,
                start,
                start.add(direction),
                area,
                entity -> !entity.isSpectator() && filter.test(entity),
                range * range
        );
    }
}
