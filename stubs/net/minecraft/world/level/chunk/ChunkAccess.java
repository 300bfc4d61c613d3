// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (the game can't be had here): a chunk with its sections and data attachments.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor height) {
        this.chunkPos = chunkPos;
        this.sections = new LevelChunkSection[Math.max(1, height.getHeight() >> 4)];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }

    /** The backing array: writes through it edit the chunk. */
    public LevelChunkSection[] getSections() { return sections; }

    public void markUnsaved() { unsaved = true; }
    public boolean isUnsaved() { return unsaved; }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
