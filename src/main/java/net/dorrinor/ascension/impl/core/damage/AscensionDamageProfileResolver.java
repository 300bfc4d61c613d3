/*
 * Computes a non-negative raw damage figure for an attacker from a damage profile: a flat base,
 * plus the main-hand attack-damage modifiers times a weapon multiplier, plus each stat and
 * attribute the profile names times its weight. rawDamage is the entry point and sums the results
 * of weaponDamage, stat and attribute. Each helper returns 0 when its source is missing, so an
 * unknown id or absent data drops only that one term.
 */
package net.dorrinor.ascension.impl.core.damage;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.dorrinor.ascension.api.ascension.capabilities.AscensionEntityDataProvider;
import net.dorrinor.ascension.api.ascension.capabilities.CoreCapabilities;
import net.dorrinor.ascension.api.ascension.core.damage.AscensionDamageProfile;
import net.dorrinor.zenithlib.common.ZenithAttachments;
import net.dorrinor.zenithlib.common.ZenithRegistries;
import net.dorrinor.zenithlib.custom_attributes.ZenithAttributeHolder;
import net.dorrinor.zenithlib.stats.Stat;

public final class AscensionDamageProfileResolver {
    private AscensionDamageProfileResolver() {}

    public static double rawDamage(LivingEntity attacker, AscensionDamageProfile profile) {
        if (attacker == null || profile == null) return 0.0;
        double total = profile.baseDamage();
        total += weaponDamage(attacker) * profile.weaponMultiplier();
        for (Map.Entry<Identifier, Double> entry : profile.statScaling().entrySet()) {
            total += stat(attacker, entry.getKey()) * entry.getValue();
        }
        for (Map.Entry<Identifier, Double> entry : profile.attributeScaling().entrySet()) {
            total += attribute(attacker, entry.getKey()) * entry.getValue();
        }
        // A NaN or infinite sum yields 0. Otherwise the profile's clamp is applied and the result
        // is floored at 0, so negative weights can never make damage negative.
        return Double.isFinite(total) ? Math.max(0.0, profile.clamp(total)) : 0.0;
    }

    public static double weaponDamage(LivingEntity attacker) {
        ItemStack stack = attacker.getMainHandItem();
        if (stack.isEmpty()) return 0.0;
        // Single-element arrays let the lambda below accumulate totals, because locals captured by
        // a lambda must be effectively final.
        double[] add = {0.0};
        double[] multiplyBase = {0.0};
        double[] multiplyTotal = {1.0};
        stack.getAttributeModifiers().forEach(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (!attribute.equals(Attributes.ATTACK_DAMAGE)) return;
            switch (modifier.operation()) {
                case ADD_VALUE -> add[0] += modifier.amount();
                case ADD_MULTIPLIED_BASE -> multiplyBase[0] += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> multiplyTotal[0] *= 1.0 + modifier.amount();
            }
        });
        // Only the stack's own modifiers count, with no base attribute value. For example, add 6,
        // multiplied-base 0.5 and one multiplied-total 0.2 give 6 × 1.5 × 1.2 = 10.8. A stack with
        // no ADD_VALUE modifier yields 0.
        return Math.max(0.0D, add[0] * (1.0 + multiplyBase[0]) * multiplyTotal[0]);
    }

    public static double stat(LivingEntity attacker, Identifier statId) {
        Stat stat = ZenithRegistries.STAT_REGISTRY.getValue(statId);
        if (stat == null) return 0.0;
        AscensionEntityDataProvider provider = attacker.getCapability(CoreCapabilities.ASCENSION_ENTITY_DATA_PROVIDER_CAPABILITY);
        // Returns 0 when the entity lacks the capability or the capability holds no data.
        return provider != null && provider.getData() != null ? provider.getData().getSource().getStat(stat) : 0.0;
    }

    public static double attribute(LivingEntity attacker, Identifier attributeId) {
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.get(attributeId).orElse(null);
        if (attribute == null) return 0.0;
        // The entity's own attribute map takes precedence. Only attributes missing from it fall
        // back to the ZenithAttributeHolder attachment, and the result is 0 if neither holds the
        // attribute.
        if (attacker.getAttributes().hasAttribute(attribute)) {
            return attacker.getAttributeValue(attribute);
        }
        ZenithAttributeHolder holder = attacker.getData(ZenithAttachments.ATTRIBUTE_HOLDER);
        return holder.hasAttribute(attribute) ? holder.getAttribute(attribute).getValue() : 0.0;
    }
}
