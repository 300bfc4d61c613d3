// Stand-in for the maker's library net.dorrinor.zenithlib.cooldown.EntityCooldownHandler (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.cooldown;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/** An entity's cooldowns by id, counting down with its level's game time (one per tick). */
public class EntityCooldownHandler {
    private final Entity entity;
    private final Map<Identifier, Long> endTicks = new HashMap<>();

    public EntityCooldownHandler(Entity entity) {
        this.entity = entity;
    }

    private long now() {
        return entity.level().getGameTime();
    }

    /** Starts (or restarts) a cooldown of this many ticks. */
    public void addCooldown(Identifier id, int ticks) {
        endTicks.put(id, now() + ticks);
    }

    /** The ticks left, 0 when not cooling down. */
    public int getCooldown(Identifier id) {
        Long end = endTicks.get(id);
        if (end == null) return 0;
        long left = end - now();
        if (left <= 0) {
            endTicks.remove(id);
            return 0;
        }
        return (int) left;
    }

    public boolean isOnCooldown(Identifier id) {
        return getCooldown(id) > 0;
    }
}
