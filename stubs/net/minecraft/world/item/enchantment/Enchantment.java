// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment (the game can't be had here): an enchantment's definition and value effects.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.tags.TagKey;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.effects.EnchantmentValueEffect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public record Enchantment(Component description, EnchantmentDefinition definition,
                          Map<DataComponentType<List<EnchantmentValueEffect>>, List<EnchantmentValueEffect>> effects) {

    /** supported_items is written as the item tag it names ("#ns:path"). */
    private static final Codec<HolderSet<Item>> ITEMS_CODEC = Codec.STRING.comapFlatMap(
            s -> s.startsWith("#") ? Identifier.read(s.substring(1)).map(id -> (HolderSet<Item>) BuiltInRegistries.ITEM.getOrThrow(TagKey.create(Registries.ITEM, id)))
                    : DataResult.error(() -> "Only item tags are read here: " + s),
            set -> "#" + set.unwrapKey().orElseThrow(() -> new IllegalStateException("Not an item tag: " + set)).location());
    /**
     * An unknown slot name makes valueOf throw instead of returning a codec error, unlike the
     * game's codec.
     */
    private static final Codec<EquipmentSlotGroup> SLOT_CODEC = Codec.STRING.xmap(
            s -> EquipmentSlotGroup.valueOf(s.toUpperCase(Locale.ROOT)), g -> g.name().toLowerCase(Locale.ROOT));
    /**
     * Each effect entry reads only its "effect" field, while the game's entries may also carry
     * "requirements", which are not read here.
     */
    private static final Codec<Map<DataComponentType<List<EnchantmentValueEffect>>, List<EnchantmentValueEffect>>> EFFECTS_CODEC =
            Codec.unboundedMap(Codec.STRING.comapFlatMap(
                            s -> EnchantmentEffectComponents.BY_ID.containsKey(s) ? DataResult.success(EnchantmentEffectComponents.BY_ID.get(s))
                                    : DataResult.<DataComponentType<List<EnchantmentValueEffect>>>error(() -> "Unknown effect component " + s),
                            type -> EnchantmentEffectComponents.BY_ID.entrySet().stream().filter(e -> e.getValue() == type).findFirst().orElseThrow().getKey()),
                    EnchantmentValueEffect.CODEC.fieldOf("effect").codec().listOf());
    /**
     * No exclusive_set or primary_items field is read or written, unlike the game's enchantment
     * codec.
     */
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            ITEMS_CODEC.fieldOf("supported_items").forGetter(e -> e.definition().supportedItems()),
            Codec.INT.fieldOf("weight").forGetter(e -> e.definition().weight()),
            Codec.INT.fieldOf("max_level").forGetter(e -> e.definition().maxLevel()),
            Cost.CODEC.fieldOf("min_cost").forGetter(e -> e.definition().minCost()),
            Cost.CODEC.fieldOf("max_cost").forGetter(e -> e.definition().maxCost()),
            Codec.INT.fieldOf("anvil_cost").forGetter(e -> e.definition().anvilCost()),
            SLOT_CODEC.listOf().fieldOf("slots").forGetter(e -> e.definition().slots()),
            EFFECTS_CODEC.optionalFieldOf("effects", Map.of()).forGetter(Enchantment::effects)
    ).apply(instance, (description, items, weight, maxLevel, minCost, maxCost, anvilCost, slots, effects) ->
            new Enchantment(description, new EnchantmentDefinition(items, weight, maxLevel, minCost, maxCost, anvilCost, slots), effects)));

    public static Cost constantCost(int base) { return new Cost(base, 0); }
    public static Cost dynamicCost(int base, int perLevelAboveFirst) { return new Cost(base, perLevelAboveFirst); }

    public static EnchantmentDefinition definition(HolderSet<Item> supportedItems, int weight, int maxLevel, Cost minCost, Cost maxCost,
                                                   int anvilCost, EquipmentSlotGroup... slots) {
        return new EnchantmentDefinition(supportedItems, weight, maxLevel, minCost, maxCost, anvilCost, List.of(slots));
    }

    public static Builder enchantment(EnchantmentDefinition definition) { return new Builder(definition); }

    public int getMaxLevel() { return definition.maxLevel(); }

    public List<EnchantmentValueEffect> getEffects(DataComponentType<List<EnchantmentValueEffect>> type) { return effects.getOrDefault(type, List.of()); }

    public record Cost(int base, int perLevelAboveFirst) {
        public static final Codec<Cost> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("base").forGetter(Cost::base),
                Codec.INT.fieldOf("per_level_above_first").forGetter(Cost::perLevelAboveFirst)
        ).apply(instance, Cost::new));

        public int calculate(int level) { return base + perLevelAboveFirst * (level - 1); }
    }

    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int weight, int maxLevel, Cost minCost, Cost maxCost,
                                        int anvilCost, List<EquipmentSlotGroup> slots) {}

    public static class Builder {
        private final EnchantmentDefinition definition;
        private final Map<DataComponentType<List<EnchantmentValueEffect>>, List<EnchantmentValueEffect>> effects = new LinkedHashMap<>();

        public Builder(EnchantmentDefinition definition) { this.definition = definition; }

        public Builder withEffect(DataComponentType<List<EnchantmentValueEffect>> type, EnchantmentValueEffect effect) {
            effects.computeIfAbsent(type, t -> new ArrayList<>()).add(effect);
            return this;
        }

        public Enchantment build(Identifier id) {
            return new Enchantment(Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath()), definition, Map.copyOf(effects));
        }
    }
}
