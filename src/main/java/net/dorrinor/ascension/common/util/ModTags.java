/*
 * Holds the mod's tag keys, grouped by registry into nested classes, plus one damage type key.
 * Each key is only a name: TagKey.create pairs a registry with an id, and what the tag contains
 * comes from data pack JSON under that id. Most ids take their namespace from
 * AscensionCraft.prefix. The common keys in Items use the shared c namespace, so items from other
 * mods can be listed under the same tags. Changing a name string silently detaches the key from
 * its JSON file.
 */
package net.dorrinor.ascension.common.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.dorrinor.ascension.AscensionCraft;

/** The mod's tag keys, and the key of its chakram damage type. */
public final class ModTags {
    /**
     * No instances; only the static nested holders are used.
     */
    private ModTags() {}

    public static final class Blocks {
        /**
         * Each name becomes the path of a tag file. For example, "no_ricochet" is read from
         * data/<namespace>/tags/block/no_ricochet.json, with the namespace that
         * AscensionCraft.prefix supplies.
         */
        public static final TagKey<Block> BOUNCY = tag("bouncy");
        public static final TagKey<Block> CHAKRAM_DESTRUCTION = tag("chakram_destruction");
        public static final TagKey<Block> NO_RICOCHET = tag("no_ricochet");
        /**
         * These follow vanilla's incorrect_for_<material>_tool naming, the tag a tool material
         * uses to list the blocks its tools can't harvest properly.
         */
        public static final TagKey<Block> INCORRECT_FOR_BLACK_IRON_TOOL = tag("incorrect_for_black_iron_tool");
        public static final TagKey<Block> INCORRECT_FOR_FROST_SILVER_TOOL = tag("incorrect_for_frost_silver_tool");
        public static final TagKey<Block> INCORRECT_FOR_SPIRITUAL_STONE_TOOL = tag("incorrect_for_spiritual_stone_tool");

        /**
         * Shared by every block key, so all of them land in the block registry under the mod
         * namespace.
         */
        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, AscensionCraft.prefix(name));
        }
    }

    public static final class Items {
        /**
         * Item tags are read from the tags/item folder of the same namespace.
         */
        public static final TagKey<Item> CHAKRAMS = tag("chakrams");
        public static final TagKey<Item> CONTROLLABLE_SWORDS = tag("controllable_swords");
        public static final TagKey<Item> PILLS = tag("pills");
        public static final TagKey<Item> HERBS = tag("herbs");
        public static final TagKey<Item> ARTIFACTS = tag("artifacts");
        public static final TagKey<Item> MATERIALS = tag("materials");

        /**
         * Six keys named after the six PillData.Rank constants, in the same order. Nothing in code
         * ties a key to its Rank, so adding a rank needs a new key here as well.
         */
        public static final TagKey<Item> ORDINARY_ITEMS = tag("ordinary_items");
        public static final TagKey<Item> PROFOUND_ITEMS = tag("profound_items");
        public static final TagKey<Item> HEAVEN_ITEMS = tag("heaven_items");
        public static final TagKey<Item> SAINT_ITEMS = tag("saint_items");
        public static final TagKey<Item> GOD_ITEMS = tag("god_items");
        public static final TagKey<Item> HEAVENS_PATH_ITEMS = tag("heavens_path_items");

        /**
         * One key per material name, each its own tag file under the mod namespace.
         */
        public static final TagKey<Item> BLACK_IRON_REPAIRABLE = tag("black_iron_repairable");
        public static final TagKey<Item> JADE_REPAIRABLE = tag("jade_repairable");
        public static final TagKey<Item> FROST_SILVER_REPAIRABLE = tag("frost_silver_repairable");
        public static final TagKey<Item> SPIRITUAL_STONE_REPAIRABLE = tag("spiritual_stone_repairable");

        /**
         * A slash in the name makes a subfolder, so "weapons/blades" is read from
         * tags/item/weapons/blades.json.
         */
        public static final TagKey<Item> WEAPON_BLADES = tag("weapons/blades");
        public static final TagKey<Item> WEAPON_BOWS = tag("weapons/bows");
        public static final TagKey<Item> WEAPON_FISTS = tag("weapons/fists");
        public static final TagKey<Item> WEAPON_MACES = tag("weapons/maces");
        public static final TagKey<Item> WEAPON_SPEARS = tag("weapons/spears");
        public static final TagKey<Item> WEAPON_SCYTHES = tag("weapons/scythes");

        /**
         * The tools/ and weapons/ forms, and the singular and plural sword forms, are separate
         * keys with separate files. No key includes another, so a check that should match all of
         * them must test each one.
         */
        public static final TagKey<Item> C_TOOLS_BLADE = common("tools/blade");
        public static final TagKey<Item> C_WEAPONS_BLADE = common("weapons/blade");
        public static final TagKey<Item> C_TOOLS_GAUNTLET = common("tools/gauntlet");
        public static final TagKey<Item> C_WEAPONS_GAUNTLET = common("weapons/gauntlet");
        public static final TagKey<Item> C_TOOLS_SPEAR = common("tools/spear");
        public static final TagKey<Item> C_WEAPONS_SPEAR = common("weapons/spear");
        public static final TagKey<Item> C_TOOLS_SCYTHE = common("tools/scythe");
        public static final TagKey<Item> C_WEAPONS_SCYTHE = common("weapons/scythe");
        public static final TagKey<Item> C_TOOLS_SWORD = common("tools/sword");
        public static final TagKey<Item> C_WEAPONS_SWORD = common("weapons/sword");
        public static final TagKey<Item> C_TOOLS_SWORDS = common("tools/swords");
        public static final TagKey<Item> C_WEAPONS_SWORDS = common("weapons/swords");

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, AscensionCraft.prefix(name));
        }

        /**
         * Builds the id directly in the c namespace, bypassing AscensionCraft.prefix.
         */
        private static TagKey<Item> common(String name) {
            return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", name));
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> ORTHODOX = tag("orthodox");
        public static final TagKey<EntityType<?>> UNORTHODOX = tag("unorthodox");
        public static final TagKey<EntityType<?>> DEMONIC = tag("demonic");
        /**
         * The mob_cultivation/ keys share one subfolder under tags/entity_type.
         */
        public static final TagKey<EntityType<?>> MOB_CULTIVATION_BOSSES = tag("mob_cultivation/bosses");
        public static final TagKey<EntityType<?>> MOB_CULTIVATION_EXCLUDED = tag("mob_cultivation/excluded");
        public static final TagKey<EntityType<?>> MOB_CULTIVATION_HOSTILE = tag("mob_cultivation/hostile");
        public static final TagKey<EntityType<?>> MOB_CULTIVATION_PASSIVE = tag("mob_cultivation/passive");

        private static TagKey<EntityType<?>> tag(String name) {
            return TagKey.create(Registries.ENTITY_TYPE, AscensionCraft.prefix(name));
        }
    }

    public static final class Biomes {
        /**
         * Biome keys are read from tags/worldgen/biome, since the biome registry lives under
         * worldgen.
         */
        public static final TagKey<Biome> MOUNTAIN_BIOMES = tag("mountain_biomes");
        public static final TagKey<Biome> FOOTHILL_BIOMES = tag("foothill_biomes");
        public static final TagKey<Biome> MOUNTAIN_SLOPE_BIOMES = tag("mountain_slope_biomes");
        public static final TagKey<Biome> MOUNTAIN_PEAK_BIOMES = tag("mountain_peak_biomes");
        public static final TagKey<Biome> FOREST_BIOMES = tag("forest_biomes");
        public static final TagKey<Biome> OPEN_COUNTRY_BIOMES = tag("open_country_biomes");

        private static TagKey<Biome> tag(String name) {
            return TagKey.create(Registries.BIOME, AscensionCraft.prefix(name));
        }
    }

    public static final class Structures {
        /**
         * The one structure key is built inline instead of through a helper, and is read from
         * tags/worldgen/structure.
         */
        public static final TagKey<Structure> PAGODAS = TagKey.create(Registries.STRUCTURE, AscensionCraft.prefix("pagodas"));
    }

    /** Not a tag: the key of the damage type that data/ascension/damage_type/chakram.json defines. */
    public static final class DamageTypes {
        /**
         * A ResourceKey names one registry entry and cannot test membership. Damage types form a
         * data pack registry, so the key is resolved through a level's registry access.
         */
        public static final ResourceKey<DamageType> CHAKRAM = ResourceKey.create(Registries.DAMAGE_TYPE, AscensionCraft.prefix("chakram"));
    }
}
