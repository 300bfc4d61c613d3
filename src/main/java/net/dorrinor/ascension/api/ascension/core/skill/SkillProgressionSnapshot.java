/*
 * Immutable record grouping five progression values of a skill: four ints and one double.
 */
package net.dorrinor.ascension.api.ascension.core.skill;

public record SkillProgressionSnapshot(
    int trainedProgression,
    double experience,
    int accessibleCap,
    int permanentProgression,
    int effectiveProgression
) {
}
