// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the game can't be had here): an item, a count and data components (the item's defaults plus this stack's changes).
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    /** A stack's changed components by registry id (removals are not saved). */
    private static final Codec<Map<DataComponentType<?>, Optional<Object>>> PATCH_CODEC = new Codec<>() {
        @Override public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<Object>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<Object>> patch = new LinkedHashMap<>();
                for (Pair<T, T> entry : entries.toList()) {
                    String name = ops.getStringValue(entry.getFirst()).result().orElse("");
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.tryParse(name));
                    if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown or unsaved component: " + name);
                    DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                    if (value.result().isEmpty()) return DataResult.error(() -> "Bad component " + name);
                    patch.put(type, Optional.of(value.result().get()));
                }
                return DataResult.success(Pair.of(patch, ops.empty()));
            });
        }

        @Override public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<Object>> patch, DynamicOps<T> ops, T prefix) {
            List<Pair<T, T>> entries = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<Object>> entry : patch.entrySet()) {
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                // Removed components are skipped here, so a reloaded stack gets the item's default
                // back; Minecraft saves a removal as the id prefixed with an exclamation mark.
                if (id == null || entry.getKey().codec() == null || entry.getValue().isEmpty()) continue;
                @SuppressWarnings("unchecked") Codec<Object> codec = (Codec<Object>) entry.getKey().codec();
                DataResult<T> value = codec.encodeStart(ops, entry.getValue().get());
                if (value.result().isEmpty()) return DataResult.error(() -> "Cannot save component " + id);
                entries.add(Pair.of(ops.createString(id.toString()), value.result().get()));
            }
            return DataResult.success(ops.createMap(entries.stream()));
        }
    };

    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.patch)
    ).apply(i, (item, count, patch) -> new ItemStack(item, count, new LinkedHashMap<>(patch)))));

    /** Like {@link #CODEC} but an empty stack is written as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            boolean empty = ops.getMapValues(input).result().map(entries -> entries.findAny().isEmpty()).orElse(false);
            return empty ? DataResult.success(Pair.of(EMPTY, input)) : CODEC.decode(ops, input);
        }

        @Override public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            return stack.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(stack, ops, prefix);
        }
    };

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<Object>> patch;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, new LinkedHashMap<>()); }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<Object>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    // ---- item and count ---------------------------------------------------------------------

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }

    public Holder<Item> typeHolder() { return getItemHolder(); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public boolean is(net.minecraft.core.HolderSet<Item> items) { return items.contains(getItemHolder()); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    /**
     * Here any damageable item is unstackable; Minecraft also lets a damageable item stack while
     * it is undamaged.
     */
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch)); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    /** Takes {@code amount} off this stack (unless the entity has infinite materials) and returns them as a new stack. */
    public ItemStack consumeAndReturn(int amount, @Nullable LivingEntity entity) {
        ItemStack taken = copyWithCount(amount);
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) shrink(amount);
        return taken;
    }

    public void consume(int amount, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player player && player.hasInfiniteMaterials())) shrink(amount);
    }

    // ---- components -----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<Object> changed = patch.get(type);
        if (changed != null) return (T) changed.orElse(null);
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    // NeoForge's forms taking a registered (deferred) component type.
    public <T> @Nullable T get(Supplier<? extends DataComponentType<? extends T>> type) { return get(type.get()); }
    public <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) { return getOrDefault(type.get(), fallback); }
    public boolean has(Supplier<? extends DataComponentType<?>> type) { return has(type.get()); }
    public <T> @Nullable T set(Supplier<? extends DataComponentType<T>> type, @Nullable T value) { return set(type.get(), value); }
    public <T> @Nullable T remove(Supplier<? extends DataComponentType<? extends T>> type) { return remove(type.get()); }
    public <T> @Nullable T update(Supplier<? extends DataComponentType<T>> type, T fallback, UnaryOperator<T> updater) { return update(type.get(), fallback, updater); }

    /** Sets the component on this stack; returns the previous value. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        T old = get(type);
        if (value == null) remove(type);
        else if (Objects.equals(item.components().get(type), value)) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T old = get(type);
        if (item.components().containsKey(type)) patch.put(type, Optional.empty()); else patch.remove(type);
        return old;
    }

    public <T> @Nullable T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    /** NeoForge data maps: the value the item's registry entry has in the map, or null. */
    public <T> @Nullable T getData(DataMapType<Item, T> type) { return getItemHolder().getData(type); }

    public ItemAttributeModifiers getAttributeModifiers() { return getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY); }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> consumer) { getAttributeModifiers().forEach(slot, consumer); }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public boolean isEnchanted() { return !getEnchantments().isEmpty(); }

    /**
     * Enchantments don't raise the rarity here, unlike Minecraft, where an enchanted common or
     * uncommon stack shows as rare and a rare one as epic.
     */
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }

    // ---- durability -------------------------------------------------------------------------------

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public int getDamageValue() { return Mth_clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Mth_clamp(damage, 0, getMaxDamage())); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public boolean nextDamageWillBreak() { return isDamageableItem() && getDamageValue() >= getMaxDamage() - 1; }

    private static int Mth_clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    /** Mining a block with this stack: the item's mining hook (a tool's wear). */
    public void mineBlock(net.minecraft.world.level.Level level, net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos, Player player) {
        // The hook's result is dropped here; Minecraft awards the item-used statistic to the
        // player when it returns true.
        getItem().mineBlock(this, level, state, pos, player);
    }

    /** Damages the stack, never past one durability left. */
    public void hurtWithoutBreaking(int amount, Player player) {
        if (!isDamageableItem() || player.hasInfiniteMaterials()) return;
        setDamageValue(Math.min(getDamageValue() + amount, getMaxDamage() - 1));
    }

    /** Damages the stack; at full damage it breaks (one item is used up). */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Damage here skips Unbreaking, also runs on the client and plays no break effects, unlike
        // Minecraft.
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player player && player.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            // The items left in the stack are reset to zero damage here; Minecraft leaves them at
            // the damage the stack reached.
            if (!isEmpty()) setDamageValue(0);
        } else setDamageValue(damage);
    }

    public void hurtAndBreak(int amount, LivingEntity entity, net.minecraft.world.InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // ---- names and comparison ------------------------------------------------------------------

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /**
     * Plain brackets here; Minecraft also colours the name by rarity, puts a custom name in
     * italics and adds a hover that shows the item.
     */
    public Component getDisplayName() { return Component.literal("[").append(getHoverName()).append("]"); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
