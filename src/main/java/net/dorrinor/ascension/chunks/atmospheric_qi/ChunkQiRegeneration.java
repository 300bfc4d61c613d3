/*
 * Tracks server chunks between their load and unload events. On every 20th server tick it calls
 * regenerate on the qi handler of each tracked chunk that has one attached.
 */
package net.dorrinor.ascension.chunks.atmospheric_qi;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;

/**
 * Once a second, every loaded server chunk that holds a qi handler regenerates one step.
 */
@EventBusSubscriber(modid = "ascension")
public final class ChunkQiRegeneration {

    private ChunkQiRegeneration() {}

    /**
     * A concurrent key set, so it can change while onServerTick iterates it without throwing.
     */
    private static final Set<ChunkAccess> LOADED = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client-side chunks are never tracked, so they never regenerate.
        if (event.getLevel() instanceof ServerLevel) LOADED.add(event.getChunk());
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        LOADED.remove(event.getChunk());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs on ticks 0, 20, 40 and so on, which is one step a second at the normal 20 ticks per
        // second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        for (ChunkAccess chunk : LOADED) {
            if (chunk.hasData(AscensionAttachments.CHUNK_QI_HANDLER)) ChunkHelper.getQiHandler(chunk).regenerate();
        }
    }
}
