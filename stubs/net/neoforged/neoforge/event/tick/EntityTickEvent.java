// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.EntityTickEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Posted before (Pre, cancelling skips the tick) and after (Post) each entity tick. */
public abstract class EntityTickEvent extends EntityEvent {
    protected EntityTickEvent(Entity entity) { super(entity); }

    public static class Pre extends EntityTickEvent implements ICancellableEvent {
        public Pre(Entity entity) { super(entity); }
    }

    public static class Post extends EntityTickEvent {
        public Post(Entity entity) { super(entity); }
    }
}
