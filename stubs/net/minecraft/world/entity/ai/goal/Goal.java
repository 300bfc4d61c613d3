// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour of a mob, run by its GoalSelector. */
public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public boolean isInterruptable() { return true; }

    public void start() { }

    public void stop() { }

    public boolean requiresUpdateEveryTick() { return false; }

    public void tick() { }

    public void setFlags(EnumSet<Flag> flags) { this.flags.clear(); this.flags.addAll(flags); }

    public EnumSet<Flag> getFlags() { return flags; }

    protected int adjustedTickDelay(int ticks) { return ticks; }

    /**
     * Returns ticks unchanged here; Minecraft halves it, rounding up.
     */
    protected static int reducedTickDelay(int ticks) { return ticks; }

    @Override public String toString() { return getClass().getSimpleName(); }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
