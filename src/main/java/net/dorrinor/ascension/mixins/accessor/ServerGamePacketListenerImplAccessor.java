package net.dorrinor.ascension.mixins.accessor;

/**
 * Write access to a player connection's above-ground tick counter (the server's flight check), so
 * a paid qi step does not count as flying. The connection class is made to implement this.
 */
public interface ServerGamePacketListenerImplAccessor {

    void ascension$setAboveGroundTickCount(int aboveGroundTickCount);
}
