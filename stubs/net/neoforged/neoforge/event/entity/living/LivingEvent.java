// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Base of the events about one living entity. */
public abstract class LivingEvent extends EntityEvent {
    private final LivingEntity livingEntity;

    protected LivingEvent(LivingEntity entity) { super(entity); this.livingEntity = entity; }

    @Override public LivingEntity getEntity() { return livingEntity; }
}
