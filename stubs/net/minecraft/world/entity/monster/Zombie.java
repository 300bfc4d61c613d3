// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie (the game can't be had here): a plain hostile mob with no behaviour, the vanilla monster the shipped mob configuration names.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }
}
