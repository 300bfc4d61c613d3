package net.dorrinor.ascension.api.ascension.core.skill.castable;

/**
 * Skill-owned state kept during a cast.
 */
public interface CastData {
}
