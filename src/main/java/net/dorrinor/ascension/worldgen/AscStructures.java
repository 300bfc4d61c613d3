/*
 * Holds the resource key used to look up the large pagoda in the structure registry.
 */
package net.dorrinor.ascension.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.dorrinor.ascension.AscensionCraft;

/** Keys of the mod's structures. */
public class AscStructures {
    public static final ResourceKey<Structure> PAGODA_LARGE = ResourceKey.create(Registries.STRUCTURE, AscensionCraft.prefix("pagoda_large"));
}
