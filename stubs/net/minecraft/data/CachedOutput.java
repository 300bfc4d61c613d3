// Stand-in for Minecraft's net.minecraft.data.CachedOutput (the game can't be had here): where a data provider's files are written (no hash cache).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    /**
     * Takes no hash here; Minecraft's writeIfNeeded also takes a HashCode.
     */
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
