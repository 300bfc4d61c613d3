// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Keeps a mob afloat in water (here: runs while the mob is in water; no swimming physics). */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    /**
     * Nothing ticks here, while Minecraft's goal makes the mob jump.
     */
    @Override public boolean canUse() { return mob.isInWater() || mob.isInLava(); }
}
