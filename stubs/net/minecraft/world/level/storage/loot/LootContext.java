// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootContext (the game can't be had here): only the members the mod calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

/** Where a loot roll happens. */
public class LootContext {
    private final ServerLevel level;

    /**
     * Minecraft builds this through LootContext.Builder instead.
     */
    public LootContext(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }
}
