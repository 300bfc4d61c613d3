// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.GroundPathNavigation (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * This adds no ground path finding, unlike Minecraft's.
 */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }
}
