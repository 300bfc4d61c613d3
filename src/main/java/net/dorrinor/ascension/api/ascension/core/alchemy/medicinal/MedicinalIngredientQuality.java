/*
 * Maps herb stacks to a quality score from 0 to 1. forStack gives a fixed base for the herb's
 * quality tier (clamped to 0..4) and adds 0.01 per age tier, up to 0.05. average is the mean over
 * non-empty stacks. Non-herb stacks score 0.37, and a null, empty or all-empty list gives 0.35.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.common.item.components.AscensionComponents;
import net.dorrinor.ascension.common.item.herbs.HerbItem;

/** Converts herb quality and age into an ingredient quality value between 0 and 1. */
public final class MedicinalIngredientQuality {
    private MedicinalIngredientQuality() {
    }

    public static double average(List<ItemStack> ingredients) {
        if (ingredients == null || ingredients.isEmpty()) return 0.35;
        double total = 0.0;
        int count = 0;
        for (ItemStack ingredient : ingredients) {
            if (ingredient == null || ingredient.isEmpty()) continue;
            total += forStack(ingredient);
            count++;
        }
        return count == 0 ? 0.35 : Mth.clamp(total / count, 0.0, 1.0);
    }

    public static double forStack(ItemStack stack) {
        if (!(stack.getItem() instanceof HerbItem)) return 0.37;
        AscensionComponents.HerbData data = ((HerbItem) stack.getItem()).data(stack);
        double tier = switch (Mth.clamp(data.qualityTier(), 0, 4)) {
            case 0 -> 0.18;
            case 1 -> 0.37;
            case 2 -> 0.58;
            case 3 -> 0.77;
            default -> 0.94;
        };
        // For example, tier 3 at age tier 7 gives 0.77 + 0.05 = 0.82. A negative age tier lowers
        // the score.
        double ageBonus = Math.min(0.05, data.ageTier() * 0.01);
        return Mth.clamp(tier + ageBonus, 0.0, 1.0);
    }
}
