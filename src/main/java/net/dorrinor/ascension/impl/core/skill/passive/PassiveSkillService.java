/*
 * Lets callers switch one passive skill on or off and collect every modifier of a given class from
 * the active passives bound to an origin source. Toggling looks up the skill instance on the
 * source, hands the change to ToggleableSkills, and marks the skill dirty only when a change is
 * reported. disableStateGroup switches off the other passives that share a state group. modifiers
 * walks the source's skills and keeps those that resolve as passives and report themselves active.
 */
package net.dorrinor.ascension.impl.core.skill.passive;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.ascension.core.skill.passive.PassiveModifier;
import net.dorrinor.ascension.api.ascension.core.skill.toggleable.ToggleableSkills;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * One toggle entry point and one modifier reader for every passive skill.
 */
public final class PassiveSkillService {
    private PassiveSkillService() {}

    /**
     * Enables, disables, or toggles (when {@code enabled} is null) one passive, returning whether its state changed.
     */
    public static boolean setEnabled(LivingEntity entity, Identifier skillId, Boolean enabled) {
        OriginSource source = AscensionOriginSourceHelper.getEntitySource(entity);
        // A null source or skill id returns false before any lookup, so false also covers "nothing
        // to act on".
        if (source == null || skillId == null) {
            return false;
        }
        SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
        if (!ToggleableSkills.isToggleable(instance)) {
            return false;
        }
        // A null request flips the current state: a skill that is enabled now gets disabled.
        boolean enable = enabled == null ? !ToggleableSkills.isEnabled(instance) : enabled;
        // Enabling acts on this entity alone, while disabling receives it as a one-element entity
        // list.
        boolean changed = enable
                ? ToggleableSkills.enable(entity, source, instance)
                : ToggleableSkills.disable(source, instance, List.of(entity));
        // Dirty marking follows the reported change, so a call that changes nothing leaves the
        // source untouched.
        if (changed) {
            AscensionOriginSourceHelper.markSkillDirty(source, skillId);
        }
        return changed;
    }

    /**
     * Disables every passive in {@code group} except {@code except}. No-op for a null source or an absent group.
     */
    public static void disableStateGroup(OriginSource source, Identifier group, Identifier except) {
        if (source == null || group == null) {
            return;
        }
        // Iterates a snapshot of the skill ids taken before any skill is disabled.
        for (Identifier skillId : List.copyOf(AscensionOriginSourceHelper.getSkills(source))) {
            if (skillId.equals(except)) {
                continue;
            }
            SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
            if (instance == null || !(instance.getSkill() instanceof PassiveSkill passive)) {
                continue;
            }
            // Because group is non-null here, a passive without a state group never matches.
            // Disabling covers every entity attached to the source, not just one.
            if (group.equals(passive.stateGroup().orElse(null))
                    && ToggleableSkills.disable(source, instance, source.getAttachedEntities())) {
                AscensionOriginSourceHelper.markSkillDirty(source, skillId);
            }
        }
    }

    /** Every active passive's modifier of {@code type}. */
    public static <T extends PassiveModifier> List<Entry<T>> modifiers(OriginSource source, RegistryAccess access, Class<T> type) {
        if (source == null || access == null || type == null) {
            return List.of();
        }
        List<Entry<T>> values = new ArrayList<>();
        for (Identifier skillId : AscensionOriginSourceHelper.getSkills(source)) {
            // Skills that do not resolve as a passive come back null and are skipped.
            SkillInstance<PassiveSkill.Data> instance = passiveInstance(source, skillId);
            if (instance == null) {
                continue;
            }
            PassiveSkill passive = (PassiveSkill) instance.getSkill();
            PassiveSkill.Data passiveData = instance.getData();
            // An inactive passive contributes nothing even when it declares a matching modifier.
            if (!passive.isActive(passiveData)) {
                continue;
            }
            // A passive declaring several modifiers of the type yields one entry each, in
            // declaration order.
            for (PassiveModifier modifier : passive.modifiers()) {
                if (type.isInstance(modifier)) {
                    values.add(new Entry<>(skillId, passive, passiveData, type.cast(modifier)));
                }
            }
        }
        // The result is an unmodifiable copy, so callers cannot alter the collected entries.
        return List.copyOf(values);
    }

    /** The bound skill as a passive instance, or null when it is not bound. */
    public static SkillInstance<PassiveSkill.Data> passiveInstance(OriginSource source, Identifier skillId) {
        SkillInstance<?> instance = AscensionOriginSourceHelper.getSkill(source, skillId);
        return instance == null ? null : instance.as(PassiveSkill.class);
    }

    /** The modifier together with the passive skill and data that declared it. */
    public record Entry<T extends PassiveModifier>(Identifier skillId, PassiveSkill skill, PassiveSkill.Data data, T modifier) {}
}
