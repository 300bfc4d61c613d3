/*
 * Registers every item of the mod in one DeferredRegister.Items through small factory helpers.
 * Tablets and manuals stack to 1, herbs are HerbItem, chakrams are built from their ChakramTier
 * and bound into Chakrams, and each weapon or tool kind uses fixed attack damage and speed values
 * for every material. Each public field is a DeferredItem holder created while the class
 * initialises, so entries are added to the register in field order. The holders resolve only after
 * register has run on the mod event bus.
 */
package net.dorrinor.ascension.common.item;

import java.util.function.Function;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.ToolMaterial;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrinor.ascension.common.item.herbs.HerbItem;
import net.dorrinor.ascension.common.item.weapons.ChakramTier;
import net.dorrinor.ascension.common.item.weapons.Chakrams;

/** The mod's items. The holders resolve once register(modEventBus) has run and the items are registered. */
public class ModItems {
    /**
     * The namespace is "ascension", and each name given below becomes an item id, so every name
     * must be unique within this register.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ascension");

    // Alchemy, artifacts and registry-id carriers
    public static final DeferredItem<Item> PILL_RESIDUE = ITEMS.registerSimpleItem("pill_residue");
    /**
     * registerItem passes default Item.Properties to PillItem's constructor.
     */
    public static final DeferredItem<PillItem> PROCEDURAL_PILL = ITEMS.registerItem("procedural_pill", PillItem::new);
    /**
     * Limited to one per stack because JadeBottleMenu keeps the held stack and writes its contents
     * component on every change; the items of a stack share one set of components, so a stack of
     * bottles would share one set of pills.
     */
    public static final DeferredItem<JadeBottleItem> JADE_BOTTLE = ITEMS.registerItem("jade_bottle", JadeBottleItem::new, () -> new Item.Properties().stacksTo(1));
    /** Carries a technique id in AscensionComponents.REGISTRY_ID_HOLDER. */
    public static final DeferredItem<Item> TECHNIQUE_MANUAL = ITEMS.registerItem("technique_manual", Item::new, () -> new Item.Properties().stacksTo(1));
    /** Carries a bloodline id in AscensionComponents.REGISTRY_ID_HOLDER. */
    public static final DeferredItem<Item> BLOODLINE_ESSENCE = ITEMS.registerItem("bloodline_essence", Item::new, () -> new Item.Properties().stacksTo(1));
    /** Carries a physique id in AscensionComponents.REGISTRY_ID_HOLDER. */
    public static final DeferredItem<Item> PHYSIQUE_ESSENCE = ITEMS.registerItem("physique_essence", Item::new, () -> new Item.Properties().stacksTo(1));
    /**
     * A plain material item; registerSimpleItem gives it default properties.
     */
    public static final DeferredItem<Item> SPIRITUAL_STONE = ITEMS.registerSimpleItem("spiritual_stone");
    /**
     * The four tablets differ only in name, and the tablet helper makes each one a plain item that
     * stacks to 1.
     */
    public static final DeferredItem<Item> TABLET_OF_DESTRUCTION_HUMAN = tablet("tablet_of_destruction_human");
    public static final DeferredItem<Item> TABLET_OF_DESTRUCTION_EARTH = tablet("tablet_of_destruction_earth");
    public static final DeferredItem<Item> TABLET_OF_DESTRUCTION_HEAVEN = tablet("tablet_of_destruction_heaven");
    public static final DeferredItem<Item> TABLET_OF_DESTRUCTION_ASCENDANT = tablet("tablet_of_destruction_ascendant");

    // Materials
    public static final DeferredItem<Item> JADE = ITEMS.registerSimpleItem("jade");
    /**
     * The raw, ingot and nugget forms are plain items with default properties, and nothing here
     * links them to each other.
     */
    public static final DeferredItem<Item> RAW_BLACK_IRON = ITEMS.registerSimpleItem("raw_black_iron");
    public static final DeferredItem<Item> BLACK_IRON_INGOT = ITEMS.registerSimpleItem("black_iron_ingot");
    public static final DeferredItem<Item> BLACK_IRON_NUGGET = ITEMS.registerSimpleItem("black_iron_nugget");
    /**
     * Frost silver has the same three forms as black iron.
     */
    public static final DeferredItem<Item> RAW_FROST_SILVER = ITEMS.registerSimpleItem("raw_frost_silver");
    public static final DeferredItem<Item> FROST_SILVER_INGOT = ITEMS.registerSimpleItem("frost_silver_ingot");
    public static final DeferredItem<Item> FROST_SILVER_NUGGET = ITEMS.registerSimpleItem("frost_silver_nugget");

    // Herbs
    public static final DeferredItem<HerbItem> JADE_DEW_GRASS = herb("jade_dew_grass");
    /**
     * Herb item names match the ModHerbs entries, so the plant block and the item registered under
     * each name belong to the herb with that id.
     */
    public static final DeferredItem<HerbItem> GINSENG = herb("ginseng");
    public static final DeferredItem<HerbItem> FIRE_GINSENG = herb("fire_ginseng");
    public static final DeferredItem<HerbItem> SNOW_GINSENG = herb("snow_ginseng");
    public static final DeferredItem<HerbItem> NINE_SUN_FIRE_ROOT = herb("nine_sun_fire_root");
    public static final DeferredItem<HerbItem> MOONWELL_JADE_LOTUS = herb("moonwell_jade_lotus");
    public static final DeferredItem<HerbItem> FROSTGLASS_LOTUS = herb("frostglass_lotus");
    public static final DeferredItem<HerbItem> HEAVENLY_THUNDER_PEACH = herb("heavenly_thunder_peach");
    public static final DeferredItem<HerbItem> LINGZHI_MUSHROOM = herb("lingzhi_mushroom");
    public static final DeferredItem<HerbItem> PEACH = herb("peach");
    public static final DeferredItem<HerbItem> WHITE_JADE_ORCHID = herb("white_jade_orchid");
    public static final DeferredItem<HerbItem> BLOOD_LINGZHI_MUSHROOM = herb("blood_lingzhi_mushroom");

    // Weapons: chakrams come from their tier, and each is bound so Chakrams.allChakrams() can list it.
    public static final DeferredItem<Item> CLOTH_FIST_WRAPS = ITEMS.registerItem("cloth_fist_wraps", Item::new, () -> new Item.Properties().stacksTo(1));
    /**
     * Each tier supplies its own item name through itemName(), so listing a tier twice would
     * register the same name twice.
     */
    public static final DeferredItem<Item> COPPER_CHAKRAM = chakram(ChakramTier.COPPER);
    public static final DeferredItem<Item> IRON_CHAKRAM = chakram(ChakramTier.IRON);
    public static final DeferredItem<Item> GOLDEN_CHAKRAM = chakram(ChakramTier.GOLDEN);
    public static final DeferredItem<Item> DIAMOND_CHAKRAM = chakram(ChakramTier.DIAMOND);
    public static final DeferredItem<Item> NETHERITE_CHAKRAM = chakram(ChakramTier.NETHERITE);
    public static final DeferredItem<Item> BLACK_IRON_CHAKRAM = chakram(ChakramTier.BLACK_IRON);
    public static final DeferredItem<Item> FROST_SILVER_CHAKRAM = chakram(ChakramTier.FROST_SILVER);
    public static final DeferredItem<Item> SPIRITUAL_STONE_CHAKRAM = chakram(ChakramTier.SPIRITUAL_STONE);

    /**
     * Scythes cover the vanilla materials from copper upward and the mod's four materials; wood
     * and stone have no scythe.
     */
    public static final DeferredItem<Item> COPPER_SCYTHE = scythe("copper_scythe", ToolMaterial.COPPER);
    public static final DeferredItem<Item> IRON_SCYTHE = scythe("iron_scythe", ToolMaterial.IRON);
    public static final DeferredItem<Item> GOLDEN_SCYTHE = scythe("golden_scythe", ToolMaterial.GOLD);
    public static final DeferredItem<Item> DIAMOND_SCYTHE = scythe("diamond_scythe", ToolMaterial.DIAMOND);
    public static final DeferredItem<Item> NETHERITE_SCYTHE = scythe("netherite_scythe", ToolMaterial.NETHERITE);
    /**
     * Mod materials come from AscToolTiers and vanilla ones from ToolMaterial, and both are passed
     * to the helpers as a ToolMaterial.
     */
    public static final DeferredItem<Item> BLACK_IRON_SCYTHE = scythe("black_iron_scythe", AscToolTiers.BLACK_IRON);
    public static final DeferredItem<Item> FROST_SILVER_SCYTHE = scythe("frost_silver_scythe", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<Item> JADE_SCYTHE = scythe("jade_scythe", AscToolTiers.JADE);
    public static final DeferredItem<Item> SPIRITUAL_STONE_SCYTHE = scythe("spiritual_stone_scythe", AscToolTiers.SPIRITUAL_STONE);

    /**
     * Each mod material gets a full set: sword, pickaxe, axe, shovel, hoe, spear and blade.
     */
    public static final DeferredItem<Item> BLACK_IRON_SWORD = sword("black_iron_sword", AscToolTiers.BLACK_IRON);
    public static final DeferredItem<Item> BLACK_IRON_PICKAXE = pickaxe("black_iron_pickaxe", AscToolTiers.BLACK_IRON);
    /**
     * The axe, shovel and hoe holders are typed by their own Item subclasses, whereas the other
     * kinds are plain Item with tool properties.
     */
    public static final DeferredItem<AxeItem> BLACK_IRON_AXE = axe("black_iron_axe", AscToolTiers.BLACK_IRON);
    public static final DeferredItem<ShovelItem> BLACK_IRON_SHOVEL = shovel("black_iron_shovel", AscToolTiers.BLACK_IRON);
    public static final DeferredItem<HoeItem> BLACK_IRON_HOE = hoe("black_iron_hoe", AscToolTiers.BLACK_IRON);
    public static final DeferredItem<Item> BLACK_IRON_SPEAR = spear("black_iron_spear", AscToolTiers.BLACK_IRON);
    public static final DeferredItem<Item> BLACK_IRON_BLADE = blade("black_iron_blade", AscToolTiers.BLACK_IRON);

    public static final DeferredItem<Item> FROST_SILVER_SWORD = sword("frost_silver_sword", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<Item> FROST_SILVER_PICKAXE = pickaxe("frost_silver_pickaxe", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<AxeItem> FROST_SILVER_AXE = axe("frost_silver_axe", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<ShovelItem> FROST_SILVER_SHOVEL = shovel("frost_silver_shovel", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<HoeItem> FROST_SILVER_HOE = hoe("frost_silver_hoe", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<Item> FROST_SILVER_SPEAR = spear("frost_silver_spear", AscToolTiers.FROST_SILVER);
    public static final DeferredItem<Item> FROST_SILVER_BLADE = blade("frost_silver_blade", AscToolTiers.FROST_SILVER);

    public static final DeferredItem<Item> SPIRITUAL_STONE_SWORD = sword("spiritual_stone_sword", AscToolTiers.SPIRITUAL_STONE);
    public static final DeferredItem<Item> SPIRITUAL_STONE_PICKAXE = pickaxe("spiritual_stone_pickaxe", AscToolTiers.SPIRITUAL_STONE);
    public static final DeferredItem<AxeItem> SPIRITUAL_STONE_AXE = axe("spiritual_stone_axe", AscToolTiers.SPIRITUAL_STONE);
    public static final DeferredItem<ShovelItem> SPIRITUAL_STONE_SHOVEL = shovel("spiritual_stone_shovel", AscToolTiers.SPIRITUAL_STONE);
    public static final DeferredItem<HoeItem> SPIRITUAL_STONE_HOE = hoe("spiritual_stone_hoe", AscToolTiers.SPIRITUAL_STONE);
    public static final DeferredItem<Item> SPIRITUAL_STONE_SPEAR = spear("spiritual_stone_spear", AscToolTiers.SPIRITUAL_STONE);
    public static final DeferredItem<Item> SPIRITUAL_STONE_BLADE = blade("spiritual_stone_blade", AscToolTiers.SPIRITUAL_STONE);

    /**
     * Blades also come in every vanilla material, from wood to netherite, using the blade helper's
     * values.
     */
    public static final DeferredItem<Item> WOODEN_BLADE = blade("wooden_blade", ToolMaterial.WOOD);
    public static final DeferredItem<Item> STONE_BLADE = blade("stone_blade", ToolMaterial.STONE);
    public static final DeferredItem<Item> COPPER_BLADE = blade("copper_blade", ToolMaterial.COPPER);
    public static final DeferredItem<Item> IRON_BLADE = blade("iron_blade", ToolMaterial.IRON);
    public static final DeferredItem<Item> GOLD_BLADE = blade("gold_blade", ToolMaterial.GOLD);
    public static final DeferredItem<Item> DIAMOND_BLADE = blade("diamond_blade", ToolMaterial.DIAMOND);
    public static final DeferredItem<Item> NETHERITE_BLADE = blade("netherite_blade", ToolMaterial.NETHERITE);

    private static DeferredItem<Item> tablet(String name) {
        // An item that stacks to 1 and has no other properties.
        return ITEMS.registerItem(name, Item::new, () -> new Item.Properties().stacksTo(1));
    }

    private static DeferredItem<HerbItem> herb(String name) {
        // Item.Properties::new supplies default properties, so herbs keep the default stack size.
        return ITEMS.registerItem(name, HerbItem::new, Item.Properties::new);
    }

    /** Chakram properties already carry their item id (Chakrams.itemKey), so the item is made as is. */
    private static DeferredItem<Item> chakram(ChakramTier tier) {
        // The supplier runs only when the register fires, so Chakrams.createChakram is called
        // after bind has already stored the holder.
        DeferredItem<Item> item = ITEMS.register(tier.itemName(), () -> Chakrams.createChakram(tier));
        // Binding happens while the class initialises, before the item exists, so anything reading
        // through the bound holder must wait until registration.
        Chakrams.bind(tier, item);
        return item;
    }

    private static DeferredItem<Item> sword(String name, ToolMaterial material) {
        // Swords get an attack damage of 3.0 and an attack speed of −2.4, passed to
        // Item.Properties.sword together with the material.
        return tool(name, p -> p.sword(material, 3.0F, -2.4F));
    }

    private static DeferredItem<Item> blade(String name, ToolMaterial material) {
        // Blades trade damage for speed: 2.0 damage at −2.0 speed, quicker than a sword.
        return tool(name, p -> p.sword(material, 2.0F, -2.0F));
    }

    private static DeferredItem<Item> scythe(String name, ToolMaterial material) {
        // Scythes are the heaviest of the sword-based kinds: 4.0 damage at −3.0 speed.
        return tool(name, p -> p.sword(material, 4.0F, -3.0F));
    }

    private static DeferredItem<Item> spear(String name, ToolMaterial material) {
        // Spears sit between swords and scythes: 2.5 damage at −2.8 speed.
        return tool(name, p -> p.sword(material, 2.5F, -2.8F));
    }

    private static DeferredItem<Item> pickaxe(String name, ToolMaterial material) {
        // Pickaxes use Item.Properties.pickaxe with 1.0 damage and −2.8 speed.
        return tool(name, p -> p.pickaxe(material, 1.0F, -2.8F));
    }

    private static DeferredItem<AxeItem> axe(String name, ToolMaterial material) {
        // AxeItem, ShovelItem and HoeItem take the material and values in their constructors, with
        // the properties passed last; axes use 5.0 and −3.0.
        return ITEMS.registerItem(name, p -> new AxeItem(material, 5.0F, -3.0F, p), Item.Properties::new);
    }

    private static DeferredItem<ShovelItem> shovel(String name, ToolMaterial material) {
        // Shovels use 1.5 damage and −3.0 speed.
        return ITEMS.registerItem(name, p -> new ShovelItem(material, 1.5F, -3.0F, p), Item.Properties::new);
    }

    private static DeferredItem<HoeItem> hoe(String name, ToolMaterial material) {
        // Hoes use −2.0 damage and −1.0 speed; the negative damage value is passed through as it
        // stands.
        return ITEMS.registerItem(name, p -> new HoeItem(material, -2.0F, -1.0F, p), Item.Properties::new);
    }

    private static DeferredItem<Item> tool(String name, Function<Item.Properties, Item.Properties> props) {
        // The function changes a fresh set of default properties for each item, so no two items
        // share a properties object.
        return ITEMS.registerItem(name, Item::new, () -> props.apply(new Item.Properties()));
    }

    public static void register(IEventBus modEventBus) {
        // Until this runs, every DeferredItem above is unbound, and that includes the holders
        // passed to Chakrams.bind.
        ITEMS.register(modEventBus);
    }
}
