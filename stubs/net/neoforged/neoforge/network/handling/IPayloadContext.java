// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge can't be had here): only the members the mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler is told about the payload it got. */
public interface IPayloadContext {
    /** The player the payload came from (server side) or the local player (client side). */
    Player player();

    /** Runs the work on the receiving side's main thread: on the next server tick, or at once on the client. */
    void enqueueWork(Runnable work);
}
