// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs a mob's goals each tick: running goals that can't continue stop; a goal that can be used starts when
 * each of its flags is free or held by a lower-priority (higher number) interruptable goal, which is stopped;
 * then every running goal ticks.
 */
public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<Goal.Flag> disabledFlags = java.util.EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        // Goals are kept sorted by priority here; Minecraft keeps them in insertion order and
        // compares priority only when flags clash.
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) { removeAllGoals(g -> g == goal); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (filter.test(wrapped.getGoal())) {
                if (wrapped.isRunning()) stop(wrapped);
                availableGoals.remove(wrapped);
            }
        }
    }

    public List<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public List<WrappedGoal> getRunningGoals() { return availableGoals.stream().filter(WrappedGoal::isRunning).toList(); }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }

    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }

    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() && (!wrapped.getGoal().canContinueToUse() || hasDisabledFlag(wrapped.getGoal()))) stop(wrapped);
        }
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning() || hasDisabledFlag(wrapped.getGoal()) || !flagsFree(wrapped) || !wrapped.getGoal().canUse()) continue;
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null) stop(holder);
                lockedFlags.put(flag, wrapped);
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.isRunning()) wrapped.getGoal().tick();
        }
    }

    private boolean flagsFree(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != wrapped && !holder.canBeReplacedBy(wrapped)) return false;
        }
        return true;
    }

    private boolean hasDisabledFlag(Goal goal) {
        for (Goal.Flag flag : goal.getFlags()) if (disabledFlags.contains(flag)) return true;
        return false;
    }

    private void stop(WrappedGoal wrapped) {
        wrapped.stop();
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }
}
