// Stand-in for Minecraft's net.minecraft.world.entity.ai.sensing.Sensing (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { }

    /**
     * Not cached per tick, unlike Minecraft's.
     */
    public boolean hasLineOfSight(Entity entity) { return mob.hasLineOfSight(entity); }
}
