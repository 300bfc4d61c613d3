// Stand-in for Minecraft's net.minecraft.world.item.Items (the game can't be had here): the items the mod names, as plain entries of the item registry.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.KineticWeapon;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new BoneMealItem(new Item.Properties()));
    /**
     * Bow, crossbow and mace are plain Item here, so they have no shooting or special attack
     * behaviour, unlike the game's BowItem, CrossbowItem and MaceItem.
     */
    public static final Item BOW = register("bow", new Item(new Item.Properties().durability(384).enchantable(1)));
    public static final Item CROSSBOW = register("crossbow", new Item(new Item.Properties().durability(465).enchantable(1)));
    public static final Item MACE = register("mace", new Item(new Item.Properties().durability(500).enchantable(15).rarity(Rarity.EPIC)));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().sword(ToolMaterial.IRON, 3.0F, -2.4F)));
    public static final Item IRON_SPEAR = register("iron_spear", new Item(new Item.Properties().durability(250).enchantable(14)
            .component(DataComponents.KINETIC_WEAPON, new KineticWeapon(10))));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));

    private Items() {}

    /** Loads this class, so its entries are in the item registry. */
    public static void bootstrap() {}

    private static Item register(String name, Item item) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)), item);
        return item;
    }
}
