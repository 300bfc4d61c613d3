// Stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent (the game can't be had here): vibration events (no listeners here).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public record GameEvent(String name) {
    public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity entity, @Nullable BlockState state) { return new Context(entity, state); }
        public static Context of(@Nullable Entity entity) { return new Context(entity, null); }
    }
}
