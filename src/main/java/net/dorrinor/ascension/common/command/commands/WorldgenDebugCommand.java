/*
 * Debug command that checks the mod's own biome and structure keys against the registries of the
 * running server. For each listed biome key it reports whether the biome registry holds it, and
 * names the mod's biome tags that contain it. The structure branch does the same for one structure
 * key and one tag. Output is plain chat lines under a title line.
 */
package net.dorrinor.ascension.common.command.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.dorrinor.ascension.common.util.ModTags;
import net.dorrinor.ascension.worldgen.AscStructures;
import net.dorrinor.ascension.worldgen.biome.AscBiomes;

/**
 * Reports the mod's worldgen entries: whether each biome and structure key is loaded from the data,
 * and which of the mod's tags hold it.
 */
public class WorldgenDebugCommand {
    /**
     * The biomes reported, in this order; a biome appears in the output only when its key is in
     * this list.
     */
    private static final List<ResourceKey<Biome>> BIOMES = List.of(
            AscBiomes.GREYSTONE_FOOTHILLS, AscBiomes.AZURE_CLOUD_RANGE, AscBiomes.HEAVENREACH_PEAKS,
            AscBiomes.ANCIENT_GROVE, AscBiomes.JADEBLOOM_FOREST, AscBiomes.MISTY_WOODS,
            AscBiomes.VERDANT_MOOR, AscBiomes.GOLDEN_STEPPE);
    /**
     * Short display names for the tags. Map.of has no fixed iteration order, which is why biomes()
     * sorts these entries before printing.
     */
    private static final Map<String, TagKey<Biome>> BIOME_TAGS = Map.of(
            "mountain", ModTags.Biomes.MOUNTAIN_BIOMES,
            "foothill", ModTags.Biomes.FOOTHILL_BIOMES,
            "mountain_slope", ModTags.Biomes.MOUNTAIN_SLOPE_BIOMES,
            "mountain_peak", ModTags.Biomes.MOUNTAIN_PEAK_BIOMES,
            "forest", ModTags.Biomes.FOREST_BIOMES,
            "open_country", ModTags.Biomes.OPEN_COUNTRY_BIOMES);

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("worldgen")
                .then(Commands.literal("biomes").executes(WorldgenDebugCommand::biomes))
                .then(Commands.literal("structures").executes(WorldgenDebugCommand::structures));
    }

    private static int biomes(CommandContext<CommandSourceStack> context) {
        // lookupOrThrow throws when the registry access has no biome registry.
        Registry<Biome> registry = context.getSource().registryAccess().lookupOrThrow(Registries.BIOME);
        context.getSource().sendSystemMessage(Component.literal("===Biomes==="));
        for (ResourceKey<Biome> key : BIOMES) {
            StringBuilder tags = new StringBuilder();
            // Sorting by name keeps the output stable: a biome in the forest and mountain tags
            // always prints "[forest, mountain]". The comma is added only once the builder already
            // holds a name.
            BIOME_TAGS.entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .filter(tag -> registry.isInTag(tag.getValue(), key))
                    .forEach(tag -> tags.append(tags.isEmpty() ? "" : ", ").append(tag.getKey()));
            context.getSource().sendSystemMessage(Component.literal(key.identifier() + ": "
                    + (registry.containsKey(key) ? "loaded" : "not loaded")
                    + (tags.isEmpty() ? "" : " [" + tags + "]")));
        }
        // Returns the number of keys checked, not how many of them are loaded.
        return BIOMES.size();
    }

    private static int structures(CommandContext<CommandSourceStack> context) {
        Registry<Structure> registry = context.getSource().registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // Only the large pagoda key is checked, and the pagodas tag is the only tag looked at.
        ResourceKey<Structure> key = AscStructures.PAGODA_LARGE;
        context.getSource().sendSystemMessage(Component.literal("===Structures==="));
        context.getSource().sendSystemMessage(Component.literal(key.identifier() + ": "
                + (registry.containsKey(key) ? "loaded" : "not loaded")
                + (registry.isInTag(ModTags.Structures.PAGODAS, key) ? " [pagodas]" : "")));
        return 1;
    }
}
