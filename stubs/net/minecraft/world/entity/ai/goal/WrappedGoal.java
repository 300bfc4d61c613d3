// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.WrappedGoal (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

/** A goal with its priority and whether it is running. */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

    public int getPriority() { return priority; }
    public Goal getGoal() { return goal; }
    public boolean isRunning() { return running; }
    public boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }
    public void start() { if (!running) { running = true; goal.start(); } }
    public void stop() { if (running) { running = false; goal.stop(); } }
}
