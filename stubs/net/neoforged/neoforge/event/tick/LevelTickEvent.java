// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.LevelTickEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/** Posted before (Pre) and after (Post) each tick of one level. */
public abstract class LevelTickEvent extends Event {
    private final BooleanSupplier hasTime;
    private final Level level;

    protected LevelTickEvent(BooleanSupplier hasTime, Level level) { this.hasTime = hasTime; this.level = level; }

    public boolean hasTime() { return hasTime.getAsBoolean(); }
    public Level getLevel() { return level; }

    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier hasTime, Level level) { super(hasTime, level); }
    }

    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier hasTime, Level level) { super(hasTime, level); }
    }
}
