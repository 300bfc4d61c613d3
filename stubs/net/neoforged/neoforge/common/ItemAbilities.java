// Stand-in for NeoForge's net.neoforged.neoforge.common.ItemAbilities (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.common;

/**
 * NeoForge's class defines many more abilities, such as shear and axe-scrape actions, and only
 * eight are here.
 */
public final class ItemAbilities {
    public static final ItemAbility AXE_DIG = ItemAbility.get("axe_dig");
    public static final ItemAbility PICKAXE_DIG = ItemAbility.get("pickaxe_dig");
    public static final ItemAbility SHOVEL_DIG = ItemAbility.get("shovel_dig");
    public static final ItemAbility HOE_DIG = ItemAbility.get("hoe_dig");
    public static final ItemAbility SWORD_DIG = ItemAbility.get("sword_dig");
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");
    public static final ItemAbility SHOVEL_FLATTEN = ItemAbility.get("shovel_flatten");
    public static final ItemAbility HOE_TILL = ItemAbility.get("till");

    private ItemAbilities() { }
}
