// Stand-in for Minecraft's net.minecraft.world.item.Item (the game can't be had here): a plain item with its default components and the hooks a mod item overrides.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Item implements ItemLike {
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Map<DataComponentType<?>, Object> components;
    private final boolean fireResistant;
    private final @Nullable ResourceKey<Item> id;

    /**
     * A null id is kept here; Minecraft throws when the properties have no id set.
     */
    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.fireResistant = properties.fireResistant;
        this.id = properties.id;
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override public Item asItem() { return this; }

    /** The components every stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() { return components; }

    public @Nullable ResourceKey<Item> key() { return id; }
    public boolean isFireResistant() { return fireResistant; }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** An item with the kinetic weapon component (a spear) starts being used; others pass. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the kinetic weapon component starts use here; Minecraft's default also starts
        // eating a consumable and swaps a swappable equippable item into its slot.
        if (!player.getItemInHand(hand).has(DataComponents.KINETIC_WEAPON)) return InteractionResult.PASS;
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    /**
     * Always zero here; Minecraft takes the duration from a consumable component's eating time.
     */
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {}

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {}

    /** A block broken with this item: a tool loses its damage per block (on the server, for blocks not broken at once). */
    public boolean mineBlock(ItemStack stack, Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, LivingEntity miner) {
        Tool tool = stack.get(DataComponents.TOOL);
        if (tool == null) return false;
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F && tool.damagePerBlock() > 0) {
            stack.hurtAndBreak(tool.damagePerBlock(), miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        Component name = stack.get(DataComponents.ITEM_NAME);
        return name != null ? name : Component.translatable(getDescriptionId());
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    @Override public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }

    /** Plain item settings: kept as the item's default components. */
    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        boolean fireResistant;
        @Nullable ResourceKey<Item> id;

        /**
         * Only the stack size defaults here, so rarity, enchantments and attribute modifiers read
         * as null on a stack until they are set; Minecraft gives every item these base components.
         */
        public Properties() { components.put(DataComponents.MAX_STACK_SIZE, 64); }

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        public <T> Properties component(DataComponentType<T> type, T value) { components.put(type, value); return this; }

        public Properties stacksTo(int size) { return component(DataComponents.MAX_STACK_SIZE, size); }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties enchantable(int value) { return component(DataComponents.ENCHANTABLE, new Enchantable(value)); }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties fireResistant() { this.fireResistant = true; return this; }

        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }

        /**
         * The tag is ignored here; Minecraft stores it as the item's repairable component, which
         * anvil repair reads.
         */
        public Properties repairable(TagKey<Item> repairItems) { return this; }

        /** A sword of the material: its durability, enchantability and base attack modifiers. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applyToolProperties(this, attackDamage, attackSpeed).component(DataComponents.TOOL, new Tool(1.0F, 2));
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            // No block tag is passed here, unlike Minecraft, whose pickaxe gives the material the
            // pickaxe-mineable tag for its mining rule.
            return material.applyToolProperties(this, attackDamage, attackSpeed);
        }

        public Properties tool(ToolMaterial material, float attackDamage, float attackSpeed) {
            return material.applyToolProperties(this, attackDamage, attackSpeed);
        }
    }
}
