/*
 * Fetches a chunk's qi handler and path affinity provider from the chunk's data attachments, so
 * callers share one lookup for each instead of naming the attachment keys.
 */
package net.dorrinor.ascension.chunks.atmospheric_qi;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.dorrinor.ascension.common.data_attachements.AscensionAttachments;

public class ChunkHelper
{
    public static ChunkQiHandler getQiHandler(ChunkAccess chunkAccess)
    {
        return chunkAccess.getData(AscensionAttachments.CHUNK_QI_HANDLER);
    }

    public static ChunkPathAffinityProvider getAffinityProvider(ChunkAccess chunkAccess)
    {
        return chunkAccess.getData(AscensionAttachments.CHUNK_AFFINITY_HANDLER);
    }
}
