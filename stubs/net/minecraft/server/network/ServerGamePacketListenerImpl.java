// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (the game can't be had here): only the members the mod calls.
package net.minecraft.server.network;

import net.dorrinor.ascension.mixins.accessor.ServerGamePacketListenerImplAccessor;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection (there is no network here): keeps the anti-fly counter the mod resets. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListenerImplAccessor {
    public final ServerPlayer player;
    protected int aboveGroundTickCount;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    /** The mod's accessor onto the counter (a mixin applies it in the game). */
    @Override
    public void ascension$setAboveGroundTickCount(int aboveGroundTickCount) { this.aboveGroundTickCount = aboveGroundTickCount; }
}
