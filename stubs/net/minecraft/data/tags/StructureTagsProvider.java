// Stand-in for Minecraft's net.minecraft.data.tags.StructureTagsProvider (the game can't be had here): generates structure tags.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.level.levelgen.structure.Structure;

public abstract class StructureTagsProvider extends KeyTagProvider<Structure> {
    public StructureTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId) {
        super(output, Registries.STRUCTURE, lookupProvider, modId);
    }
}
