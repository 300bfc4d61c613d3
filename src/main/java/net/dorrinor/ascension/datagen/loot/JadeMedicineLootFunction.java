/*
 * Loot function that fills a jade bottle with one medicinal pill made from a fixed list of
 * ingredient ids. The codec reads the loot-table fields, and the compact constructor normalizes
 * them. `apply` resolves each id to an alchemy material and simulates the mix. It then condenses
 * the result into a pill, applies any age or vitality override, and stores the pill as the
 * bottle's container contents. The nested `Registration` class registers the codec under the
 * `bottled_medicine` loot function type.
 */
package net.dorrinor.ascension.datagen.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyContext;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterial;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMaterials;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemyMergeResolver;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalCompositionEngine;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalDecay;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalIngredientQuality;
import net.dorrinor.ascension.api.ascension.core.alchemy.medicinal.MedicinalPillFactory;
import net.dorrinor.ascension.common.item.ModItems;

public record JadeMedicineLootFunction(List<Identifier> ingredients, int count,
                                       Optional<Long> initialAgeTicks,
                                       Optional<Double> remainingVitality) implements LootItemFunction {

    /**
     * `ingredients` is required. `count` defaults to 1 and must lie in 1..8, and
     * `remaining_vitality` must lie in 0..1, while `initial_age_ticks` has no range check here.
     */
    public static final MapCodec<JadeMedicineLootFunction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Identifier.CODEC.listOf().fieldOf("ingredients")
                    .forGetter(JadeMedicineLootFunction::ingredients),
            Codec.intRange(1, 8).optionalFieldOf("count", 1)
                    .forGetter(JadeMedicineLootFunction::count),
            Codec.LONG.optionalFieldOf("initial_age_ticks")
                    .forGetter(JadeMedicineLootFunction::initialAgeTicks),
            Codec.doubleRange(0, 1).optionalFieldOf("remaining_vitality")
                    .forGetter(JadeMedicineLootFunction::remainingVitality)
    ).apply(instance, JadeMedicineLootFunction::new));

    /**
     * Builds a function with neither an age override nor a vitality override.
     */
    public JadeMedicineLootFunction(List<Identifier> ingredients, int count) {
        this(ingredients, count, Optional.empty(), Optional.empty());
    }

    /**
     * Direct construction bypasses the codec's ranges, so the rules are enforced again here: a
     * count of 0 becomes 1 and 20 becomes 8.
     */
    public JadeMedicineLootFunction {
        // Only the first 12 ids are kept, copied into an immutable list. A null list becomes empty
        // and is then rejected by the next check.
        ingredients = ingredients == null ? List.of() : List.copyOf(ingredients.stream().limit(12).toList());
        if (ingredients.isEmpty()) throw new IllegalArgumentException("Bottle loot needs at least one ingredient");
        count = Math.max(1, Math.min(8, count));
        initialAgeTicks = initialAgeTicks == null ? Optional.empty() : initialAgeTicks;
        remainingVitality = remainingVitality == null ? Optional.empty() : remainingVitality;
        // Age and vitality are two ways to set the same decay state, so giving both is refused.
        if (initialAgeTicks.isPresent() && remainingVitality.isPresent()) throw new IllegalArgumentException("Use initial_age_ticks or remaining_vitality, not both");
    }

    @Override
    public ItemStack apply(ItemStack stack, LootContext context) {
        // Stacks other than the jade bottle pass through untouched.
        if (!stack.is(ModItems.JADE_BOTTLE.get())) return stack;
        List<AlchemyMaterial> materials = new ArrayList<>();
        List<ItemStack> ingredientStacks = new ArrayList<>();
        // One context is shared by material resolution and simulation. It uses the origin position
        // rather than any position from the loot context.
        AlchemyContext alchemyContext = AlchemyContext.of(context.getLevel(), BlockPos.ZERO, null);
        // Ids with no item or no matching material are skipped. Both lists are appended together,
        // so they stay index-aligned.
        for (Identifier ingredient : ingredients) {
            Item item = BuiltInRegistries.ITEM.getValue(ingredient);
            if (item == null) continue;
            ItemStack ingredientStack = new ItemStack(item);
            AlchemyMaterials.resolve(ingredientStack, alchemyContext).ifPresent(material -> {
                materials.add(material);
                ingredientStacks.add(ingredientStack);
            });
        }
        // If nothing resolved, the bottle is returned with no contents set.
        if (materials.isEmpty()) return stack;
        MedicinalCompositionEngine.Result result = MedicinalCompositionEngine.simulate(materials, alchemyContext);
        // A catastrophic merge yields an unfilled bottle rather than a failed pill.
        if (result.outcome() == AlchemyMergeResolver.Outcome.CATASTROPHIC) return stack;
        // Quality is averaged only over ingredients that resolved to materials.
        ItemStack pill = MedicinalPillFactory.condense(result.profile(), result.ingredientCount(),
                context.getLevel().registryAccess(), MedicinalDecay.now(context.getLevel()),
                MedicinalIngredientQuality.average(ingredientStacks));
        if (pill.isEmpty()) return stack;
        // `count` sets the size of the pill stack inside the bottle, not the bottle stack itself.
        pill.setCount(count);
        // The same timestamp is used for the override, the expiry check and the transition.
        // Because the override comes first, an age beyond the pill's lifespan leaves the bottle
        // empty.
        long now = MedicinalDecay.now(context.getLevel());
        if (initialAgeTicks.isPresent()) MedicinalDecay.setInitialAge(pill, now, initialAgeTicks.get());
        remainingVitality.ifPresent(value -> MedicinalDecay.setInitialVitality(pill, now, value));
        if (MedicinalDecay.expired(pill, now)) return stack;
        // Switches the pill's decay to the jade rate before it is sealed in the bottle.
        MedicinalDecay.transition(pill, now, MedicinalDecay.jadeRate());
        // Replaces any existing contents with this single pill.
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(pill)));
        return stack;
    }

    /**
     * Needs no loot context parameters, so the function is valid in any loot table type.
     */
    @Override public Set<ContextKey<?>> getReferencedContextParams() { return Set.of(); }
    @Override public MapCodec<JadeMedicineLootFunction> codec() { return CODEC; }

    /**
     * `RegisterEvent` fires once per registry, so registration happens only for the loot function
     * type registry.
     */
    @EventBusSubscriber(modid = "ascension")
    public static final class Registration {
        @SubscribeEvent
        public static void onRegister(RegisterEvent event) {
            if (event.getRegistryKey().equals(Registries.LOOT_FUNCTION_TYPE))
                event.register(Registries.LOOT_FUNCTION_TYPE, helper ->
                        helper.register(AscensionCraft.prefix("bottled_medicine"), CODEC));
        }
    }
}
