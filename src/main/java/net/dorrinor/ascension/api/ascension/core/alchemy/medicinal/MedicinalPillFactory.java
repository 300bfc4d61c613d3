/*
 * Turns a resolved medicinal profile into a stack of procedural pills. condense ranks the
 * beneficial effects by priority-weighted potency and takes the strongest, or a requested focus
 * effect when it is strong enough. It raises that effect with part of the other beneficial potency
 * and carries at most one adverse effect. A quality from ingredients and substance picks a pill
 * grade, which a penalty can lower. The stack then receives the reduced profile, a decay start
 * time, pill data and a name from the effect definition.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.core.alchemy.AlchemySubstance;
import net.dorrinor.ascension.api.ascension.core.alchemy.PillGrade;
import net.dorrinor.ascension.common.item.ModItems;
import net.dorrinor.ascension.common.item.components.AscensionComponents;

/** Creates pills from resolved composition and authored effect names. */
public final class MedicinalPillFactory {
    /**
     * Factor applied to a focused effect's potency when checking whether it may
     * replace the strongest beneficial effect.
     */
    private static final double FOCUS_STEERING_MULTIPLIER = 2.75;

    private MedicinalPillFactory() {
    }

    /**
     * This passes no focus effect and zero precision.
     */
    public static ItemStack condense(MedicinalProfile profile, int usableIngredients,
                                     RegistryAccess registries, long gameTime, double ingredientQuality) {
        return condense(profile, usableIngredients, registries, gameTime, ingredientQuality,
                null, 0.0);
    }

    public static ItemStack condense(MedicinalProfile profile,
                                     int usableIngredients,
                                     RegistryAccess registries,
                                     long gameTime,
                                     double ingredientQuality,
                                     Identifier focusedEffect,
                                     double focusPrecision) {
        // This passes no grade penalty.
        return condense(profile, usableIngredients, registries, gameTime, ingredientQuality,
                focusedEffect, focusPrecision, 0);
    }

    public static ItemStack condense(MedicinalProfile profile,
                                     int usableIngredients,
                                     RegistryAccess registries,
                                     long gameTime,
                                     double ingredientQuality,
                                     Identifier focusedEffect,
                                     double focusPrecision,
                                     int gradePenalty) {
        // EMPTY is returned when there is nothing to condense, no beneficial effect, or a grade
        // pushed below the lowest.
        if (profile == null || profile.composition().isEmpty()) return ItemStack.EMPTY;
        List<MedicinalProfile.Effect> beneficial = rankedBeneficialEffects(profile, registries);
        List<MedicinalProfile.Effect> adverse = new ArrayList<>();
        for (MedicinalProfile.Effect effect : profile.effects()) {
            if (effect.adverse()) adverse.add(effect);
        }
        if (beneficial.isEmpty()) return ItemStack.EMPTY;
        // The strongest adverse effect comes first, with identifier text breaking ties, so
        // getFirst below picks it.
        adverse.sort(java.util.Comparator.comparingDouble(MedicinalProfile.Effect::potency)
                .reversed()
                .thenComparing(effect -> effect.id().toString()));
        MedicinalProfile.Effect primary = beneficial.getFirst();
        if (focusedEffect != null) {
            for (MedicinalProfile.Effect candidate : beneficial) {
                if (candidate.id().equals(focusedEffect)) {
                    // Precision is bounded to 0..0.30, so the ceiling is between 0.55 and 0.85 of
                    // the primary potency. For example, primary 10 with precision 0.1 gives a
                    // ceiling of 7.5, so the focus needs potency of at least about 2.73
                    // (7.5/2.75).
                    double focusedCeiling = primary.potency() * Math.max(0.55,
                            0.85 - Math.max(0.0, Math.min(0.30, focusPrecision)));
                    if (candidate.potency() * FOCUS_STEERING_MULTIPLIER >= focusedCeiling) {
                        primary = candidate;
                        break;
                    }
                }
            }
        }
        final MedicinalProfile.Effect focus = primary;

        // The focus is excluded by identity. When steering changed the primary, the original
        // strongest effect counts as support.
        double supportingPotency = beneficial.stream()
                .filter(effect -> effect != focus)
                .mapToDouble(MedicinalProfile.Effect::potency)
                .sum();
        // For example, primary 10 with 20 in support gives min(3.5, 1.6) = 1.6.
        double supportBonus = Math.min(primary.potency() * 0.35,
                supportingPotency * 0.08);
        // A steered focus loses 8%, so (10 + 1.6)·0.92 ≈ 10.67.
        double steering = primary == beneficial.getFirst() ? 1.0 : 0.92;
        MedicinalProfile.Effect adjusted = new MedicinalProfile.Effect(primary.id(),
                Math.min(4096.0, (primary.potency() + supportBonus) * steering),
                primary.durationTicks(), false);
        List<MedicinalProfile.Effect> resolvedEffects = new ArrayList<>();
        resolvedEffects.add(adjusted);
        // The strongest adverse effect is kept only for toxicity above 0.01 or instability above
        // 0.5. Otherwise the pill is purely beneficial.
        if (!adverse.isEmpty() && (profile.composition().toxicity() > 0.01
                || profile.composition().substance().instability() > 0.50)) {
            resolvedEffects.add(adverse.getFirst());
        }
        MedicinalProfile resolved = new MedicinalProfile(profile.composition(), resolvedEffects);
        AlchemySubstance substance = profile.composition().substance();
        // For example, purity 0.8 with instability 0.4 gives 0.8/1.06 ≈ 0.755. With ingredient
        // quality 0.77, quality is 0.693 + 0.0755 ≈ 0.77.
        double substanceQuality = substance.purity()
                / (1.0 + substance.instability() * 0.15);
        double quality = Math.max(0.0, Math.min(1.0,
                ingredientQuality * 0.90 + substanceQuality * 0.10));
        // The grade step, minus a non-negative penalty, is later used as an index into
        // PillGrade.values().
        int gradeIndex = PillGrade.fromQuality(quality).step() - Math.max(0, gradePenalty);
        if (gradeIndex < 0) return ItemStack.EMPTY;
        // One or two ingredients give 1 pill, five give 2, eight give 3, and eleven or more give
        // 4.
        int quantity = Math.min(4, Math.max(1, 1 + (Math.max(1, usableIngredients) - 2) / 3));
        ItemStack stack = new ItemStack(ModItems.PROCEDURAL_PILL.get(), quantity);
        stack.set(AscensionComponents.MEDICINAL_PILL.get(), resolved);
        MedicinalDecay.initialize(stack, gameTime);
        stack.set(AscensionComponents.PILL_DATA.get(),
                new AscensionComponents.PillData(AscensionComponents.PillData.rankForTier(
                        substance.rankTier()), net.dorrinor.ascension.api.ascension.core.alchemy.PillGrade
                        .values()[gradeIndex]));
        // The name follows the focus id, which is also the id of the adjusted effect.
        stack.set(DataComponents.ITEM_NAME, nameFor(resolved, focus.id(), registries));
        return stack;
    }

    /**
     * Returns beneficial effects ordered by potency weighted with the priority of
     * their effect definition, strongest first.
     */
    public static List<MedicinalProfile.Effect> rankedBeneficialEffects(
            MedicinalProfile profile, RegistryAccess registries) {
        // Without registries, the ranking falls back to plain potency. The sort key is negated to
        // get descending order.
        if (profile == null) return List.of();
        Registry<MedicinalEffectDefinition> rules = registries == null
                ? null
                : MedicinalRegistries.EFFECTS.get(registries);
        return profile.effects().stream()
                .filter(effect -> !effect.adverse())
                .sorted(Comparator.<MedicinalProfile.Effect>comparingDouble(effect ->
                                -weightedPotency(effect, rules))
                        .thenComparing(effect -> effect.id().toString()))
                .toList();
    }

    private static double weightedPotency(MedicinalProfile.Effect effect,
                                          Registry<MedicinalEffectDefinition> rules) {
        if (rules == null) return effect.potency();
        MedicinalEffectDefinition rule = rules.getValue(effect.id());
        int priority = rule == null ? 0 : rule.priority();
        // For example, potency 3.0 with priority 2 gives 5.5. A negative priority, or an id with
        // no definition, adds nothing.
        return effect.potency() + Math.max(0, priority) * 1.25;
    }

    private static Component nameFor(MedicinalProfile profile, Identifier effectId, RegistryAccess registries) {
        if (registries != null) {
            Registry<MedicinalEffectDefinition> rules = MedicinalRegistries.EFFECTS.get(registries);
            MedicinalEffectDefinition effect = rules.getValue(effectId);
            if (effect != null && !effect.names().isEmpty()) {
                // The same composition hash always picks the same authored name. floorMod keeps
                // the index non-negative for negative hashes.
                int choice = Math.floorMod(profile.composition().hashCode(), effect.names().size());
                return Component.translatable(effect.names().get(choice));
            }
        }
        // Slashes in the path become dots, so the path healing/minor gives the key
        // ascension.alchemy.effect.healing.minor, followed by " Pill".
        return Component.translatable("ascension.alchemy.effect." + effectId.getPath().replace('/', '.'))
                .append(Component.literal(" Pill"));
    }
}
