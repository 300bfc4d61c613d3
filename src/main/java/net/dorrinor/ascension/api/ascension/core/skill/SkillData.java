/*
 * Marker type for per-instance skill data; it declares no members.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

public interface SkillData {
}
