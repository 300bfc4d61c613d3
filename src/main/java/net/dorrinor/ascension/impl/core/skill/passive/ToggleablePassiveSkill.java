/*
 * Makes a passive that its holder switches on and off. It reuses PassiveSkill's data, settings and
 * effect code unchanged, and differs only in returning true from isToggleable, so isActive follows
 * Data.enabled. The ToggleableSkill methods map onto the parent's pieces: enabling is gated by
 * enableConditions and turns off the other passives of its state group. Applying and removing the
 * enabled state reuse activate and deactivate, and each tick while enabled pays the upkeep.
 */
package net.dorrinor.ascension.impl.core.skill.passive;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.castable.ActiveSkillCostDefinition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.SkillCondition;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillAction;
import net.dorrinor.ascension.api.ascension.core.skill.castable.action.SkillActionContext;
import net.dorrinor.ascension.api.ascension.core.skill.passive.PassiveModifier;
import net.dorrinor.ascension.api.ascension.core.skill.toggleable.ToggleableSkill;
import net.dorrinor.ascension.api.ascension.datapack.skill.SkillType;
import net.dorrinor.ascension.api.ascension.value.ScaledValue;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.datapack.skill.AscensionSkillTypes;

/**
 * A passive its holder switches on and off (through PassiveSkillService, e.g. from an active
 * skill's toggle action). Switching it on turns off the others of its state group; while on it
 * pays its upkeep.
 */
public class ToggleablePassiveSkill extends PassiveSkill implements ToggleableSkill<PassiveSkill.Data> {

    public ToggleablePassiveSkill(Component name, Component description, ProgressionSettings progressionSettings,
                                  List<PassiveModifier> modifiers, List<Trigger> triggers, Map<Identifier, ScaledValue> definitions,
                                  boolean enabledByDefault, Upkeep upkeep, Optional<Identifier> stateGroup,
                                  List<Identifier> grantedSkills, List<SkillCondition> enableConditions,
                                  List<SkillAction> enableActions, List<SkillAction> disableActions) {
        super(name, description, progressionSettings, modifiers, triggers, definitions, enabledByDefault, upkeep,
                stateGroup, grantedSkills, enableConditions, enableActions, disableActions);
    }

    @Override
    public SkillType getType() {
        // A separate registered type, so datapacks choose between plain and toggleable passives
        // through the type alone.
        return AscensionSkillTypes.TOGGLEABLE_PASSIVE_SKILL_TYPE.get();
    }

    @Override
    public boolean isToggleable() {
        return true;
    }

    @Override
    public boolean isEnabled(Data data) {
        // These two read and write the same package-private field that isActive, newData and the
        // handlers use.
        return data.enabled;
    }

    @Override
    public void setEnabled(Data data, boolean enabled) {
        data.enabled = enabled;
    }

    @Override
    public boolean canEnable(LivingEntity user, OriginSource source, SkillInstance<Data> instance) {
        // The context has no target and no variables. An empty enableConditions list always allows
        // enabling, and the first failing condition denies it.
        SkillActionContext context = context(user, instance);
        for (SkillCondition condition : enableConditions()) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    @Override
    public void onEnabled(OriginSource source, SkillInstance<Data> instance) {
        // Only a passive with a state group does anything here. The call passes the group and this
        // skill's id.
        stateGroup().ifPresent(group -> PassiveSkillService.disableStateGroup(source, group, instance.getSkillId()));
    }

    /**
     * Nothing extra happens on disable. Effects are taken off in removeEnabledFromEntity through
     * deactivate.
     */
    @Override
    public void onDisabled(OriginSource source, SkillInstance<Data> instance) {
    }

    @Override
    public void applyEnabledToEntity(LivingEntity user, SkillInstance<Data> instance) {
        activate(user, instance);
    }

    @Override
    public void removeEnabledFromEntity(LivingEntity user, SkillInstance<Data> instance) {
        deactivate(user, instance);
    }

    /**
     * Pays the upkeep every interval ticks; false (switch off) when it can't be paid.
     */
    @Override
    public boolean tickEnabled(LivingEntity user, OriginSource source, SkillInstance<Data> instance) {
        Upkeep upkeep = getUpkeep();
        // The phase follows the entity's own tickCount, not the moment of enabling. With interval
        // 20 the costs are paid at ticks 0, 20, 40 and so on, while tick 25 returns true without
        // paying. No costs at all means the passive always stays on.
        if (upkeep.costs().isEmpty() || user.tickCount % upkeep.interval() != 0) return true;
        ScaledValue.Context context = new ScaledValue.Context(source, instance.getSkillId(), user, null,
                instance.getData().getSkillProgression().getTrainedProgression(), Map.of());
        // The upkeep is paid with no target and an empty variable map, so a cost that reads DAMAGE
        // or a definition does not see them here.
        return ActiveSkillCostDefinition.payAll(upkeep.costs(), user, instance.getSkillId(), null, context, Map.of());
    }
}
