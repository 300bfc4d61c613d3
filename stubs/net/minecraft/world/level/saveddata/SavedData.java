// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData (the game can't be had here): state saved with the world.
package net.minecraft.world.level.saveddata;

/** World-wide saved state, kept by {@code DimensionDataStorage}; saved when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }
}
