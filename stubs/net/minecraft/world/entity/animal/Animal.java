// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(net.minecraft.world.item.ItemStack stack);

    /** Spawn rule for animals (here: always allowed; there is no natural spawning). */
    public static boolean checkAnimalSpawnRules(EntityType<? extends Animal> type, LevelAccessor level, EntitySpawnReason reason,
                                                BlockPos pos, RandomSource random) {
        // Minecraft instead requires a block tagged for animal spawning below and enough light.
        return true;
    }
}
