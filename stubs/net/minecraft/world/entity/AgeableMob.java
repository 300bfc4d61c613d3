// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    /**
     * Only stores the number; the game's also syncs the baby flag.
     */
    public void setAge(int age) { this.age = age; }
    @Override public boolean isBaby() { return age < 0; }

    public abstract @org.jetbrains.annotations.Nullable AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel level, AgeableMob otherParent);
}
