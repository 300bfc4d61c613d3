/*
 * Mixin-generated setter that writes a connection's aboveGroundTickCount field directly, once the
 * connection is cast to this interface.
 */
package net.dorrinor.ascension.mixins.accessor;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Write access to a player connection's above-ground tick counter (the server's flight check), so
 * a paid qi step does not count as flying. The connection class is made to implement this.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public interface ServerGamePacketListenerImplAccessor {

    /**
     * The target field is named explicitly, so the setter's own name does not decide which field
     * is written.
     */
    @Accessor("aboveGroundTickCount")
    void ascension$setAboveGroundTickCount(int aboveGroundTickCount);
}
