/*
 * Picks whether an action works on the caster or on the target; SkillActionContext.subject turns
 * it into an entity.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable.action;

/**
 * Whom an action works on.
 */
public enum ActionSubject {
    CASTER,
    TARGET
}
