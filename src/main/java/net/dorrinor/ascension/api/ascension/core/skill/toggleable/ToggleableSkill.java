/*
 * Contract for skills with an on/off switch kept in their data. canEnable decides whether turning
 * on is allowed, onEnabled and onDisabled react on the origin source, the apply and remove pair
 * add and remove entity effects, and tickEnabled runs every tick while the switch is on.
 */
package net.dorrinor.ascension.api.ascension.core.skill.toggleable;

import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.skill.Skill;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * A skill its holder switches on and off; the switch is kept in the skill's data. ToggleableSkills
 * drives these calls.
 */
public interface ToggleableSkill<D extends SkillData> extends Skill<D> {

    /**
     * Reads the switch from the data and not from the skill, so the state lives wherever the
     * instance's data is saved.
     */
    boolean isEnabled(D data);

    void setEnabled(D data, boolean enabled);

    /**
     * Gets the entity, its source and the instance, so an implementation can refuse based on any
     * of them.
     */
    boolean canEnable(LivingEntity user, OriginSource source, SkillInstance<D> instance);

    void onEnabled(OriginSource source, SkillInstance<D> instance);

    void onDisabled(OriginSource source, SkillInstance<D> instance);

    void applyEnabledToEntity(LivingEntity user, SkillInstance<D> instance);

    void removeEnabledFromEntity(LivingEntity user, SkillInstance<D> instance);

    /**
     * Runs every tick while enabled; false turns the skill off.
     */
    boolean tickEnabled(LivingEntity user, OriginSource source, SkillInstance<D> instance);
}
