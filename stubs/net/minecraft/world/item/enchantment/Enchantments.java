// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments (the game can't be had here): keys of the enchantments the mod names.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    /**
     * Only these two keys exist here, unlike Minecraft, which defines every vanilla enchantment.
     */
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");

    private Enchantments() {}

    private static ResourceKey<Enchantment> key(String name) { return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name)); }
}
