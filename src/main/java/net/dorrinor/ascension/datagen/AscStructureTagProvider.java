/*
 * Generates structure tags for the ascension namespace, placing the large pagoda both in the mod's
 * own pagoda tag and in the vanilla village tag.
 */
package net.dorrinor.ascension.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.StructureTagsProvider;
import net.minecraft.tags.StructureTags;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.worldgen.AscStructures;

public class AscStructureTagProvider extends StructureTagsProvider {

    public AscStructureTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        super(output, lookupProvider, "ascension");
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        this.tag(ModTags.Structures.PAGODAS)
                .add(AscStructures.PAGODA_LARGE);

        // Joining the vanilla village tag makes checks that match any village, such as locating
        // villages by tag, also match the pagoda.
        this.tag(StructureTags.VILLAGE)
                .add(AscStructures.PAGODA_LARGE);
    }
}
