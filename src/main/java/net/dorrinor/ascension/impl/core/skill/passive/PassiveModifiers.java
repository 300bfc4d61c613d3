/*
 * Lets a passive skill's "modifiers" object decode into a list of PassiveModifier and encode back.
 * Named mirrors the object, with one optional field per known modifier. toList turns it into the
 * list, and of rebuilds it from a list by matching each element's type.
 */
package net.dorrinor.ascension.impl.core.skill.passive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.passive.PassiveModifier;

/**
 * The modifiers a passive skill can carry. In data they sit under "modifiers" by name:
 * {"dual_wield": {...}, "qi_step": {...}}, each at most once.
 */
public final class PassiveModifiers {

    /**
     * Each key is optional, so an empty object decodes to no modifiers.
     */
    private static final Codec<Named> NAMED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DualWield.CODEC.optionalFieldOf("dual_wield").forGetter(Named::dualWield),
            QiStep.CODEC.optionalFieldOf("qi_step").forGetter(Named::qiStep)
    ).apply(instance, Named::new));

    /**
     * The list form is what callers see; the named object is only the data shape.
     */
    public static final Codec<List<PassiveModifier>> CODEC = NAMED_CODEC.xmap(Named::toList, Named::of);

    private PassiveModifiers() {}

    private record Named(Optional<DualWield> dualWield, Optional<QiStep> qiStep) {
        /**
         * The order is always dual_wield then qi_step, whatever order the keys had in the data.
         */
        List<PassiveModifier> toList() {
            List<PassiveModifier> modifiers = new ArrayList<>();
            dualWield.ifPresent(modifiers::add);
            qiStep.ifPresent(modifiers::add);
            return List.copyOf(modifiers);
        }

        /**
         * Later entries of the same type replace earlier ones, so [DualWield A, DualWield B]
         * encodes B. Modifiers of any other type are dropped from the encoded object.
         */
        static Named of(List<PassiveModifier> modifiers) {
            Optional<DualWield> dualWield = Optional.empty();
            Optional<QiStep> qiStep = Optional.empty();
            for (PassiveModifier modifier : modifiers) {
                if (modifier instanceof DualWield value) dualWield = Optional.of(value);
                else if (modifier instanceof QiStep value) qiStep = Optional.of(value);
            }
            return new Named(dualWield, qiStep);
        }
    }

    /**
     * Lets both hands attack when each holds one of the weapons (a tagged item, or an empty hand
     * where allowed), optionally only while a path is held.
     */
    public record DualWield(List<Weapon> weapons) implements PassiveModifier {
        /**
         * "weapons" is required, though an empty list still decodes.
         */
        public static final Codec<DualWield> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Weapon.CODEC.listOf().fieldOf("weapons").forGetter(DualWield::weapons)
        ).apply(instance, DualWield::new));

        /**
         * path and tag are each optional, and empty_hand defaults to false.
         */
        public record Weapon(Optional<Identifier> path, Optional<Identifier> tag, boolean emptyHand) {
            public static final Codec<Weapon> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    Identifier.CODEC.optionalFieldOf("path").forGetter(Weapon::path),
                    Identifier.CODEC.optionalFieldOf("tag").forGetter(Weapon::tag),
                    Codec.BOOL.optionalFieldOf("empty_hand", false).forGetter(Weapon::emptyHand)
            ).apply(instance, Weapon::new));
        }
    }

    /**
     * Qi step: plates under the feet in the air. The plain costs are qi; declared cost lists, when
     * present, are paid instead. The component order is also the order QiStepStatePacket reads.
     */
    public record QiStep(double stepCost, double jumpCost, double hoverCost, int hoverTicks, double maxStrain,
                         double jumpStrain, double hoverStrain, double stepDistance,
                         List<ActiveSkillCostDefinition> stepCosts, List<ActiveSkillCostDefinition> jumpCosts,
                         List<ActiveSkillCostDefinition> hoverCosts, boolean pausesStaminaRegen) implements PassiveModifier {
        /**
         * Every field is optional and defaults to zero, an empty list or false. hover_ticks must
         * stay within 0 to 1200, or decoding fails.
         */
        public static final Codec<QiStep> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("step_cost", 0.0).forGetter(QiStep::stepCost),
                Codec.DOUBLE.optionalFieldOf("jump_cost", 0.0).forGetter(QiStep::jumpCost),
                Codec.DOUBLE.optionalFieldOf("hover_cost", 0.0).forGetter(QiStep::hoverCost),
                Codec.intRange(0, 1200).optionalFieldOf("hover_ticks", 0).forGetter(QiStep::hoverTicks),
                Codec.DOUBLE.optionalFieldOf("max_strain", 0.0).forGetter(QiStep::maxStrain),
                Codec.DOUBLE.optionalFieldOf("jump_strain", 0.0).forGetter(QiStep::jumpStrain),
                Codec.DOUBLE.optionalFieldOf("hover_strain", 0.0).forGetter(QiStep::hoverStrain),
                Codec.DOUBLE.optionalFieldOf("step_distance", 0.0).forGetter(QiStep::stepDistance),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("step_costs", List.of()).forGetter(QiStep::stepCosts),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("jump_costs", List.of()).forGetter(QiStep::jumpCosts),
                ActiveSkillCostDefinition.LIST_CODEC.optionalFieldOf("hover_costs", List.of()).forGetter(QiStep::hoverCosts),
                Codec.BOOL.optionalFieldOf("pauses_stamina_regen", false).forGetter(QiStep::pausesStaminaRegen)
        ).apply(instance, QiStep::new));
    }
}
