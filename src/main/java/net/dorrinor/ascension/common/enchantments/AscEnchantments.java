/*
 * Declares registry keys for six enchantments and, in bootstrap, builds their data-driven
 * definitions into the enchantment registry through a bootstrap context. Four take items in the
 * chakram tag and two take items in the fist-weapon tag, all usable from either hand. Only the two
 * fist enchantments carry effect components here; the chakram ones define weight, levels and costs
 * alone. The keys are public so other code can find the registered entries by them.
 */
package net.dorrinor.ascension.common.enchantments;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.LevelBasedValue;
import net.minecraft.world.item.enchantment.effects.AddValue;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.common.util.ModTags;

/**
 * Enchantment definitions for chakrams and fist weapons.
 */
public final class AscEnchantments {

    public static final ResourceKey<Enchantment> RICOCHET =
        ResourceKey.create(Registries.ENCHANTMENT, AscensionCraft.prefix("ricochet"));
    public static final ResourceKey<Enchantment> RAZOR_EDGE =
        ResourceKey.create(Registries.ENCHANTMENT, AscensionCraft.prefix("razor_edge"));
    public static final ResourceKey<Enchantment> SWIFT_RETURN =
        ResourceKey.create(Registries.ENCHANTMENT, AscensionCraft.prefix("swift_return"));
    public static final ResourceKey<Enchantment> PHASING_RECALL =
        ResourceKey.create(Registries.ENCHANTMENT, AscensionCraft.prefix("phasing_recall"));
    public static final ResourceKey<Enchantment> PENETRATING_STRIKE =
        ResourceKey.create(Registries.ENCHANTMENT, AscensionCraft.prefix("penetrating_strike"));
    public static final ResourceKey<Enchantment> IMPACT =
        ResourceKey.create(Registries.ENCHANTMENT, AscensionCraft.prefix("impact"));

    public static void bootstrap(BootstrapContext<Enchantment> context) {
        // getOrThrow fails the whole bootstrap if the tag is not known to the item lookup, so the
        // tag must be defined for this to run.
        HolderSet<Item> chakrams = context.lookup(Registries.ITEM)
            .getOrThrow(ModTags.Items.CHAKRAMS);

        // Arguments are items, weight 2, max level 3, minimum cost, maximum cost, anvil cost 4 and
        // slots; dynamicCost(base, step) is base plus step per level above 1, so level 3 needs
        // 10+18=28 to 45+18=63.
        register(context, RICOCHET, Enchantment.enchantment(
                Enchantment.definition(chakrams, 2, 3,
                    Enchantment.dynamicCost(10, 9),
                    Enchantment.dynamicCost(45, 9), 4,
                    EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND)));

        // Weight 10 makes this the commonest chakram enchantment; at level 5 the cost window is
        // 1+44=45 to 21+44=65.
        register(context, RAZOR_EDGE, Enchantment.enchantment(
            Enchantment.definition(chakrams, 10, 5,
                Enchantment.dynamicCost(1, 11),
                Enchantment.dynamicCost(21, 11), 1,
                EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND)));

        // At level 3 the cost window is 5+16=21 to 50+16=66.
        register(context, SWIFT_RETURN, Enchantment.enchantment(
                Enchantment.definition(chakrams, 5, 3,
                    Enchantment.dynamicCost(5, 8),
                    Enchantment.dynamicCost(50, 8), 2,
                    EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND)));

        // A single level with constant costs, so the window is 25 to 50 regardless of level.
        register(context, PHASING_RECALL, Enchantment.enchantment(
            Enchantment.definition(chakrams, 2, 1,
                Enchantment.constantCost(25), Enchantment.constantCost(50), 4,
                EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND)));

        HolderSet<Item> fists = context.lookup(Registries.ITEM)
            .getOrThrow(ModTags.Items.WEAPON_FISTS);

        // perLevel with one argument scales linearly from that value, so armor effectiveness drops
        // by 0.15 per level: level 3 adds -0.45.
        register(context, PENETRATING_STRIKE, Enchantment.enchantment(
                Enchantment.definition(fists, 2, 3,
                    Enchantment.dynamicCost(15, 9),
                    Enchantment.dynamicCost(65, 9), 4,
                    EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND))
            .withEffect(EnchantmentEffectComponents.ARMOR_EFFECTIVENESS,
                new AddValue(LevelBasedValue.perLevel(-0.15F))));

        // perLevel(1.0, 0.5) is 1.0 at level 1 plus 0.5 for each level above, so level 5 adds 3.0
        // damage.
        register(context, IMPACT, Enchantment.enchantment(
                Enchantment.definition(fists, 10, 5,
                    Enchantment.dynamicCost(1, 11),
                    Enchantment.dynamicCost(21, 11), 1,
                    EquipmentSlotGroup.MAINHAND, EquipmentSlotGroup.OFFHAND))
            .withEffect(EnchantmentEffectComponents.DAMAGE,
                new AddValue(LevelBasedValue.perLevel(1.0F, 0.5F))));
    }

    private static void register(
        BootstrapContext<Enchantment> context,
        ResourceKey<Enchantment> key,
        Enchantment.Builder builder
    ) {
        // The key's id is passed to build, which uses it for the enchantment's description, so the
        // key and the name always share one id.
        context.register(key, builder.build(key.identifier()));
    }

    private AscEnchantments() {}
}
