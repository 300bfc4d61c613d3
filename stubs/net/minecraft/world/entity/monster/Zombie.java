// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie (the game can't be had here): the vanilla monster the shipped mob configuration names; of its goals only the one that targets what hurt it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override protected void registerGoals() { targetSelector.addGoal(1, new HurtByTargetGoal(this)); }
}
