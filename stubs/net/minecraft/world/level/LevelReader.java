// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (the game can't be had here): reads blocks, heights and registries.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getHeight(Heightmap.Types type, int x, int z);

    RegistryAccess registryAccess();

    boolean isClientSide();
}
