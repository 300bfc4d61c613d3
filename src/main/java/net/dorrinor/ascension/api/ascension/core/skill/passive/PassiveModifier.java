package net.dorrinor.ascension.api.ascension.core.skill.passive;

/**
 * A lasting change a passive skill makes while it is active, read by the service it concerns
 * through PassiveSkillService.modifiers.
 */
public interface PassiveModifier {
}
