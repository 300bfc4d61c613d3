/*
 * Builds the datapack codec for passive skills, which has fourteen fields of which only "name" is
 * required. Each instance builds its own codec in the constructor with the default for
 * "toggleable" built in. The decoded value of that field then decides which class is constructed.
 * Encoding reads every field back through PassiveSkill getters, so a ToggleablePassiveSkill
 * encodes through the same codec.
 */
package net.dorrinor.ascension.impl.datapack.skill.passive;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveModifiers;
import net.dorrinor.ascension.impl.core.skill.passive.PassiveSkill;
import net.dorrinor.ascension.impl.core.skill.passive.ToggleablePassiveSkill;

/**
 * The "passive" and "toggleable_passive" skill types. They share one set of fields and differ only
 * in the default of "toggleable"; a toggleable result is a ToggleablePassiveSkill.
 */
public final class PassiveSkillType extends SkillType {
    /**
     * Built once per instance in the constructor and returned unchanged by codec().
     */
    private final MapCodec<PassiveSkill> codec;

    public PassiveSkillType(boolean toggleableDefault) {
        this.codec = codec(toggleableDefault);
    }

    @Override
    public MapCodec<? extends Skill<?>> codec() {
        return codec;
    }

    /**
     * The passive fields with "toggleable" defaulting to true.
     */
    public static MapCodec<PassiveSkill> toggleableDefaultCodec() {
        // Builds a fresh codec on each call rather than reusing an instance's field.
        return codec(true);
    }

    /**
     * The fourteen group entries feed the apply lambda by position, so their order must match the
     * lambda's parameters. For example, with toggleableDefault false, {"name": ..., "toggleable":
     * true} yields a ToggleablePassiveSkill and {"name": ...} alone yields a PassiveSkill; with
     * true, the bare object yields a ToggleablePassiveSkill. Both constructors receive the same
     * thirteen arguments, and toggleable itself is not passed on.
     */
    private static MapCodec<PassiveSkill> codec(boolean toggleableDefault) {
        // Absent fields take the defaults given inline: an empty description,
        // ProgressionSettings.DEFAULT, empty lists and maps, enabled_by_default false, Upkeep.NONE
        // and an empty state group. "definitions" maps ids to ScaledValues in their compact form.
        return RecordCodecBuilder.mapCodec(instance -> instance.group(
                ComponentSerialization.CODEC.fieldOf("name").forGetter(PassiveSkill::getName),
                ComponentSerialization.CODEC.optionalFieldOf("description", Component.empty()).forGetter(PassiveSkill::getDescription),
                PassiveSkill.ProgressionSettings.CODEC.optionalFieldOf("progression", PassiveSkill.ProgressionSettings.DEFAULT).forGetter(PassiveSkill::progressionSettings),
                PassiveModifiers.CODEC.optionalFieldOf("modifiers", List.of()).forGetter(PassiveSkill::modifiers),
                PassiveSkill.Trigger.CODEC.listOf().optionalFieldOf("triggers", List.of()).forGetter(PassiveSkill::triggers),
                Codec.unboundedMap(Identifier.CODEC, ScaledValue.COMPACT_CODEC).optionalFieldOf("definitions", Map.of()).forGetter(PassiveSkill::definitions),
                Codec.BOOL.optionalFieldOf("enabled_by_default", false).forGetter(PassiveSkill::isEnabledByDefault),
                PassiveSkill.Upkeep.CODEC.optionalFieldOf("upkeep", PassiveSkill.Upkeep.NONE).forGetter(PassiveSkill::getUpkeep),
                Identifier.CODEC.optionalFieldOf("state_group").forGetter(PassiveSkill::stateGroup),
                Identifier.CODEC.listOf().optionalFieldOf("granted_skills", List.of()).forGetter(PassiveSkill::grantedSkills),
                SkillCondition.CODEC.listOf().optionalFieldOf("enable_conditions", List.of()).forGetter(PassiveSkill::enableConditions),
                SkillAction.CODEC.listOf().optionalFieldOf("enable_actions", List.of()).forGetter(PassiveSkill::enableActions),
                SkillAction.CODEC.listOf().optionalFieldOf("disable_actions", List.of()).forGetter(PassiveSkill::disableActions),
                Codec.BOOL.optionalFieldOf("toggleable", toggleableDefault).forGetter(PassiveSkill::isToggleable)
        ).apply(instance, (name, description, progression, modifiers, triggers, definitions, enabledByDefault, upkeep,
                           stateGroup, grantedSkills, enableConditions, enableActions, disableActions, toggleable) -> toggleable
                ? new ToggleablePassiveSkill(name, description, progression, modifiers, triggers, definitions, enabledByDefault,
                        upkeep, stateGroup, grantedSkills, enableConditions, enableActions, disableActions)
                : new PassiveSkill(name, description, progression, modifiers, triggers, definitions, enabledByDefault,
                        upkeep, stateGroup, grantedSkills, enableConditions, enableActions, disableActions)));
    }
}
