/*
 * Generates the item tag data for the ascension namespace during data generation. The base
 * provider calls addTags, and each tag(...) call there opens a builder that collects item entries
 * or nested tag references. Mod items, block items and a few vanilla items go into the mod's own
 * grouping tags and into vanilla tags, so vanilla behaviour keyed on those tags also covers them.
 * The chakram and scythe lists are repeated across several tags, so a new item of that kind must
 * be added to every list that already holds its siblings.
 */
package net.dorrinor.ascension.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.data.ItemTagsProvider;
import net.dorrinor.ascension.common.blocks.ModBlocks;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.util.ModTags;

import org.jspecify.annotations.NullMarked;

@NullMarked
public class AscItemTagProvider extends ItemTagsProvider {

    /**
     * The lookup future is handed to the base class, which waits for it before calling addTags;
     * the string is the mod id given to the base provider.
     */
    public AscItemTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider) {
        super(output, lookupProvider, "ascension");
    }

    /**
     * Only fills builders; nothing is written until this returns and the base provider serializes
     * each tag it was asked for. Nested tags are stored as references by id, so a tag may
     * reference one that is filled later in this method, as DURABILITY_ENCHANTABLE does with
     * WEAPON_FISTS.
     */
    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // Each tablet goes into exactly one of these grouping tags; the jade bottle shares
        // PROFOUND_ITEMS with the earth tablet, so that tag has two entries and the others one.
        this.tag(ModTags.Items.ORDINARY_ITEMS)
                .add(ModItems.TABLET_OF_DESTRUCTION_HUMAN.get());
        this.tag(ModTags.Items.PROFOUND_ITEMS)
                .add(ModItems.TABLET_OF_DESTRUCTION_EARTH.get())
                .add(ModItems.JADE_BOTTLE.get());
        this.tag(ModTags.Items.HEAVEN_ITEMS)
                .add(ModItems.TABLET_OF_DESTRUCTION_HEAVEN.get());
        this.tag(ModTags.Items.SAINT_ITEMS)
                .add(ModItems.TABLET_OF_DESTRUCTION_ASCENDANT.get());
        // Calling tag with no entries still registers the builder, so these two are written as
        // empty tags and references to them resolve instead of failing.
        this.tag(ModTags.Items.GOD_ITEMS);
        this.tag(ModTags.Items.HEAVENS_PATH_ITEMS);

        // Each of these four tags holds exactly one item.
        this.tag(ModTags.Items.BLACK_IRON_REPAIRABLE).add(ModItems.BLACK_IRON_INGOT.get());
        this.tag(ModTags.Items.JADE_REPAIRABLE).add(ModItems.JADE.get());
        this.tag(ModTags.Items.FROST_SILVER_REPAIRABLE).add(ModItems.FROST_SILVER_INGOT.get());
        this.tag(ModTags.Items.SPIRITUAL_STONE_REPAIRABLE).add(ModItems.SPIRITUAL_STONE.get());

        // The same eight chakrams reappear in DURABILITY_ENCHANTABLE and VANISHING_ENCHANTABLE,
        // but not in the melee, sharp or sweeping tags.
        this.tag(ModTags.Items.CHAKRAMS)
                .add(ModItems.COPPER_CHAKRAM.get())
                .add(ModItems.IRON_CHAKRAM.get())
                .add(ModItems.GOLDEN_CHAKRAM.get())
                .add(ModItems.DIAMOND_CHAKRAM.get())
                .add(ModItems.NETHERITE_CHAKRAM.get())
                .add(ModItems.BLACK_IRON_CHAKRAM.get())
                .add(ModItems.FROST_SILVER_CHAKRAM.get())
                .add(ModItems.SPIRITUAL_STONE_CHAKRAM.get());

        // Covers every chakram and scythe, plus whatever WEAPON_FISTS contains. That nested tag is
        // added with addTag, a required reference, and it resolves because WEAPON_FISTS is
        // generated below; through it the cloth fist wraps and any items in the optional common
        // gauntlet tags become durability enchantable.
        this.tag(ItemTags.DURABILITY_ENCHANTABLE)
                .add(ModItems.COPPER_CHAKRAM.get())
                .add(ModItems.IRON_CHAKRAM.get())
                .add(ModItems.GOLDEN_CHAKRAM.get())
                .add(ModItems.DIAMOND_CHAKRAM.get())
                .add(ModItems.NETHERITE_CHAKRAM.get())
                .add(ModItems.BLACK_IRON_CHAKRAM.get())
                .add(ModItems.FROST_SILVER_CHAKRAM.get())
                .add(ModItems.SPIRITUAL_STONE_CHAKRAM.get())
                .add(ModItems.COPPER_SCYTHE.get())
                .add(ModItems.IRON_SCYTHE.get())
                .add(ModItems.GOLDEN_SCYTHE.get())
                .add(ModItems.DIAMOND_SCYTHE.get())
                .add(ModItems.NETHERITE_SCYTHE.get())
                .add(ModItems.BLACK_IRON_SCYTHE.get())
                .add(ModItems.FROST_SILVER_SCYTHE.get())
                .add(ModItems.JADE_SCYTHE.get())
                .add(ModItems.SPIRITUAL_STONE_SCYTHE.get())
                .addTag(ModTags.Items.WEAPON_FISTS);

        // Melee, sharp and sweeping each list the nine scythes and nothing else, so chakrams and
        // fist wraps stay out of these enchantment groups.
        this.tag(ItemTags.MELEE_WEAPON_ENCHANTABLE)
                .add(ModItems.COPPER_SCYTHE.get())
                .add(ModItems.IRON_SCYTHE.get())
                .add(ModItems.GOLDEN_SCYTHE.get())
                .add(ModItems.DIAMOND_SCYTHE.get())
                .add(ModItems.NETHERITE_SCYTHE.get())
                .add(ModItems.BLACK_IRON_SCYTHE.get())
                .add(ModItems.FROST_SILVER_SCYTHE.get())
                .add(ModItems.JADE_SCYTHE.get())
                .add(ModItems.SPIRITUAL_STONE_SCYTHE.get());

        this.tag(ItemTags.SHARP_WEAPON_ENCHANTABLE)
                .add(ModItems.COPPER_SCYTHE.get())
                .add(ModItems.IRON_SCYTHE.get())
                .add(ModItems.GOLDEN_SCYTHE.get())
                .add(ModItems.DIAMOND_SCYTHE.get())
                .add(ModItems.NETHERITE_SCYTHE.get())
                .add(ModItems.BLACK_IRON_SCYTHE.get())
                .add(ModItems.FROST_SILVER_SCYTHE.get())
                .add(ModItems.JADE_SCYTHE.get())
                .add(ModItems.SPIRITUAL_STONE_SCYTHE.get());

        this.tag(ItemTags.SWEEPING_ENCHANTABLE)
                .add(ModItems.COPPER_SCYTHE.get())
                .add(ModItems.IRON_SCYTHE.get())
                .add(ModItems.GOLDEN_SCYTHE.get())
                .add(ModItems.DIAMOND_SCYTHE.get())
                .add(ModItems.NETHERITE_SCYTHE.get())
                .add(ModItems.BLACK_IRON_SCYTHE.get())
                .add(ModItems.FROST_SILVER_SCYTHE.get())
                .add(ModItems.JADE_SCYTHE.get())
                .add(ModItems.SPIRITUAL_STONE_SCYTHE.get());

        // Puts the fist wraps into the vanilla tag checked when a dyed item is washed in a water
        // cauldron.
        this.tag(ItemTags.CAULDRON_CAN_REMOVE_DYE)
                .add(ModItems.CLOTH_FIST_WRAPS.get());

        // Vanishing Enchantable
        this.tag(ItemTags.VANISHING_ENCHANTABLE)
                .add(ModItems.COPPER_CHAKRAM.get())
                .add(ModItems.IRON_CHAKRAM.get())
                .add(ModItems.GOLDEN_CHAKRAM.get())
                .add(ModItems.DIAMOND_CHAKRAM.get())
                .add(ModItems.NETHERITE_CHAKRAM.get())
                .add(ModItems.BLACK_IRON_CHAKRAM.get())
                .add(ModItems.FROST_SILVER_CHAKRAM.get())
                .add(ModItems.SPIRITUAL_STONE_CHAKRAM.get())
                .add(ModItems.COPPER_SCYTHE.get())
                .add(ModItems.IRON_SCYTHE.get())
                .add(ModItems.GOLDEN_SCYTHE.get())
                .add(ModItems.DIAMOND_SCYTHE.get())
                .add(ModItems.NETHERITE_SCYTHE.get())
                .add(ModItems.BLACK_IRON_SCYTHE.get())
                .add(ModItems.FROST_SILVER_SCYTHE.get())
                .add(ModItems.JADE_SCYTHE.get())
                .add(ModItems.SPIRITUAL_STONE_SCYTHE.get());

        // Only the three mod-material tools join the vanilla tool tags; the blades, chakrams and
        // scythes do not. Swords added here also reach CONTROLLABLE_SWORDS, which references this
        // tag.
        this.tag(ItemTags.SWORDS)
                .add(ModItems.BLACK_IRON_SWORD.get())
                .add(ModItems.FROST_SILVER_SWORD.get())
                .add(ModItems.SPIRITUAL_STONE_SWORD.get());

        this.tag(ItemTags.PICKAXES)
                .add(ModItems.BLACK_IRON_PICKAXE.get())
                .add(ModItems.FROST_SILVER_PICKAXE.get())
                .add(ModItems.SPIRITUAL_STONE_PICKAXE.get());

        this.tag(ItemTags.AXES)
                .add(ModItems.BLACK_IRON_AXE.get())
                .add(ModItems.FROST_SILVER_AXE.get())
                .add(ModItems.SPIRITUAL_STONE_AXE.get());

        this.tag(ItemTags.SHOVELS)
                .add(ModItems.BLACK_IRON_SHOVEL.get())
                .add(ModItems.FROST_SILVER_SHOVEL.get())
                .add(ModItems.SPIRITUAL_STONE_SHOVEL.get());

        this.tag(ItemTags.HOES)
                .add(ModItems.BLACK_IRON_HOE.get())
                .add(ModItems.FROST_SILVER_HOE.get())
                .add(ModItems.SPIRITUAL_STONE_HOE.get());

        // WEAPON_SPEARS pulls this tag in with a required reference, so it holds these three
        // spears plus every vanilla spear.
        this.tag(ItemTags.SPEARS)
                .add(ModItems.BLACK_IRON_SPEAR.get())
                .add(ModItems.FROST_SILVER_SPEAR.get())
                .add(ModItems.SPIRITUAL_STONE_SPEAR.get());

        // Raw and stripped log and wood forms of both trees are listed, so each of the eight
        // counts as a burnable log wherever vanilla checks this tag.
        this.tag(ItemTags.LOGS_THAT_BURN)
                .add(ModBlocks.IRONWOOD_LOG.asItem())
                .add(ModBlocks.IRONWOOD_WOOD.asItem())
                .add(ModBlocks.STRIPPED_IRONWOOD_LOG.asItem())
                .add(ModBlocks.STRIPPED_IRONWOOD_WOOD.asItem())
                .add(ModBlocks.PEACH_LOG.asItem())
                .add(ModBlocks.PEACH_WOOD.asItem())
                .add(ModBlocks.STRIPPED_PEACH_LOG.asItem())
                .add(ModBlocks.STRIPPED_PEACH_WOOD.asItem());

        // Joining the vanilla planks tag lets recipes that accept any planks take these two.
        this.tag(ItemTags.PLANKS)
                .add(ModBlocks.IRONWOOD_PLANKS.asItem())
                .add(ModBlocks.PEACH_PLANKS.asItem());

        // Leaves & Saplings
        this.tag(ItemTags.LEAVES)
                .add(ModBlocks.IRONWOOD_LEAVES.asItem())
                .add(ModBlocks.PEACH_LEAVES.asItem());
        this.tag(ItemTags.SAPLINGS)
                .add(ModBlocks.IRONWOOD_SAPLING.asItem())
                .add(ModBlocks.PEACH_SAPLING.asItem());

        // Structural Tags
        this.tag(ItemTags.WOODEN_STAIRS).add(ModBlocks.IRONWOOD_STAIRS.asItem());
        // Only ironwood has entries in these structural tags; the peach tree contributes none.
        this.tag(ItemTags.WOODEN_SLABS).add(ModBlocks.IRONWOOD_SLAB.asItem());
        this.tag(ItemTags.WOODEN_FENCES).add(ModBlocks.IRONWOOD_FENCE.asItem());
        this.tag(ItemTags.FENCE_GATES).add(ModBlocks.IRONWOOD_FENCE_GATE.asItem());
        this.tag(ItemTags.WOODEN_DOORS).add(ModBlocks.IRONWOOD_DOOR.asItem());
        this.tag(ItemTags.WOODEN_TRAPDOORS).add(ModBlocks.IRONWOOD_TRAPDOOR.asItem());
        this.tag(ItemTags.WOODEN_PRESSURE_PLATES).add(ModBlocks.IRONWOOD_PRESSURE_PLATE.asItem());
        this.tag(ItemTags.WOODEN_BUTTONS).add(ModBlocks.IRONWOOD_BUTTON.asItem());

        this.tag(ModTags.Items.PILLS)
                .add(ModItems.PROCEDURAL_PILL.get());

        // Twelve entries, all mod items, with no optional common tag merged in, unlike the weapon
        // type tags below.
        this.tag(ModTags.Items.HERBS)
                .add(ModItems.JADE_DEW_GRASS.get())
                .add(ModItems.GINSENG.get())
                .add(ModItems.FIRE_GINSENG.get())
                .add(ModItems.SNOW_GINSENG.get())
                .add(ModItems.NINE_SUN_FIRE_ROOT.get())
                .add(ModItems.MOONWELL_JADE_LOTUS.get())
                .add(ModItems.FROSTGLASS_LOTUS.get())
                .add(ModItems.HEAVENLY_THUNDER_PEACH.get())
                .add(ModItems.LINGZHI_MUSHROOM.get())
                .add(ModItems.PEACH.get())
                .add(ModItems.WHITE_JADE_ORCHID.get())
                .add(ModItems.BLOOD_LINGZHI_MUSHROOM.get());

        // The varargs add form writes the same entries as chained add calls; these five items are
        // the ones spread over the grouping tags at the top of this method.
        this.tag(ModTags.Items.ARTIFACTS).add(
                ModItems.TABLET_OF_DESTRUCTION_HUMAN.get(),
                ModItems.TABLET_OF_DESTRUCTION_EARTH.get(),
                ModItems.TABLET_OF_DESTRUCTION_HEAVEN.get(),
                ModItems.TABLET_OF_DESTRUCTION_ASCENDANT.get(),
                ModItems.JADE_BOTTLE.get()
        );

        // Seven items; SPIRITUAL_STONE, which has its own repairable tag above, is not among them.
        this.tag(ModTags.Items.MATERIALS).add(
                ModItems.JADE.get(),
                ModItems.RAW_BLACK_IRON.get(),
                ModItems.BLACK_IRON_INGOT.get(),
                ModItems.BLACK_IRON_NUGGET.get(),
                ModItems.RAW_FROST_SILVER.get(),
                ModItems.FROST_SILVER_INGOT.get(),
                ModItems.FROST_SILVER_NUGGET.get()
        );

        // --- Weapon Type Tags ---

        this.tag(ModTags.Items.WEAPON_BLADES)
                .add(ModItems.BLACK_IRON_BLADE.get())
                .add(ModItems.FROST_SILVER_BLADE.get())
                .add(ModItems.SPIRITUAL_STONE_BLADE.get())
                .add(ModItems.WOODEN_BLADE.get())
                .add(ModItems.STONE_BLADE.get())
                .add(ModItems.COPPER_BLADE.get())
                .add(ModItems.IRON_BLADE.get())
                .add(ModItems.GOLD_BLADE.get())
                .add(ModItems.DIAMOND_BLADE.get())
                .add(ModItems.NETHERITE_BLADE.get())
                .addOptionalTag(ModTags.Items.C_TOOLS_BLADE)
                .addOptionalTag(ModTags.Items.C_WEAPONS_BLADE);

        // Only vanilla items, with no optional common tag merged in, unlike blades, fists, spears
        // and scythes.
        this.tag(ModTags.Items.WEAPON_BOWS)
                .add(Items.BOW)
                .add(Items.CROSSBOW);

        // addOptionalTag writes the entry as not required, so this tag still loads when no
        // installed mod defines the common gauntlet tags; the fist wraps are then its only member.
        this.tag(ModTags.Items.WEAPON_FISTS)
                .add(ModItems.CLOTH_FIST_WRAPS.get())
                .addOptionalTag(ModTags.Items.C_TOOLS_GAUNTLET)
                .addOptionalTag(ModTags.Items.C_WEAPONS_GAUNTLET);

        // Holds only the vanilla mace.
        this.tag(ModTags.Items.WEAPON_MACES)
                .add(Items.MACE);

        // Mixes a required reference to the vanilla spear tag with optional common ones; if the
        // vanilla tag were missing this tag would fail to load, while absent common tags are
        // skipped.
        this.tag(ModTags.Items.WEAPON_SPEARS)
                .addTag(ItemTags.SPEARS)
                .addOptionalTag(ModTags.Items.C_TOOLS_SPEAR)
                .addOptionalTag(ModTags.Items.C_WEAPONS_SPEAR);

        // The same nine scythes as the enchantable tags, plus the common scythe tags, which are
        // optional and skipped when undefined.
        this.tag(ModTags.Items.WEAPON_SCYTHES)
                .add(ModItems.COPPER_SCYTHE.get())
                .add(ModItems.IRON_SCYTHE.get())
                .add(ModItems.GOLDEN_SCYTHE.get())
                .add(ModItems.DIAMOND_SCYTHE.get())
                .add(ModItems.NETHERITE_SCYTHE.get())
                .add(ModItems.BLACK_IRON_SCYTHE.get())
                .add(ModItems.FROST_SILVER_SCYTHE.get())
                .add(ModItems.JADE_SCYTHE.get())
                .add(ModItems.SPIRITUAL_STONE_SCYTHE.get())
                .addOptionalTag(ModTags.Items.C_TOOLS_SCYTHE)
                .addOptionalTag(ModTags.Items.C_WEAPONS_SCYTHE);

        // Built only from tag references, all optional, the vanilla swords tag included; singular
        // and plural common names are both merged, so a sword listed under either spelling is
        // included.
        this.tag(ModTags.Items.CONTROLLABLE_SWORDS)
                .addOptionalTag(ItemTags.SWORDS) // Vanilla swords
                .addOptionalTag(ModTags.Items.C_TOOLS_SWORD)
                .addOptionalTag(ModTags.Items.C_WEAPONS_SWORD)
                .addOptionalTag(ModTags.Items.C_TOOLS_SWORDS)
                .addOptionalTag(ModTags.Items.C_WEAPONS_SWORDS);
    }
}
