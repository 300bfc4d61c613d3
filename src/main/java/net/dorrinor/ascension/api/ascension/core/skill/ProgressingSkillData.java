/*
 * Skill data that also exposes a progression record for its skill.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

public interface ProgressingSkillData extends SkillData {

    SkillProgressionData getSkillProgression();

}
