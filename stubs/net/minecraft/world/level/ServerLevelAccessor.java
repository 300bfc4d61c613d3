// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor (the game can't be had here): a level view with its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
